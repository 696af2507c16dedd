/*
 * Lists the phases a match can be in, from waiting to ending.
 */
package de.zalmera.plugin.game;

public enum GameState {
    WAITING,
    STARTING,
    RUNNING,
    GOAL,
    HALFTIME,
    OVERTIME,
    PENALTY,
    ENDING
}
