package app.state

/**
 * Stands for a null value in a state's backing field.
 */
object NullMarker
