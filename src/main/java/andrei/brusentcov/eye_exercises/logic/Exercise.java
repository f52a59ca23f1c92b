package andrei.brusentcov.eye_exercises.logic;

/**
 * The exercises a session is made of.
 */
public enum Exercise {
    Relax, MagicDot, BlinkingFast, BlinkingSlow, FarAway, Movements
}
