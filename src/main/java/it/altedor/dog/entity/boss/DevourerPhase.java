package it.altedor.dog.entity.boss;

/**
 * Phases of the Devourer boss encounter.
 */
public enum DevourerPhase {
    /**
     * Declaration order fixes each constant's ordinal(); reordering changes those values.
     */
    IDLE,
    PASSIVE,
    AGGRESSIVE,
    LASER,
    TRANSITION,
    MAELSTROM,
    INTRO,
    DYING,
    DEVOUR,
    DEPARTING
}
