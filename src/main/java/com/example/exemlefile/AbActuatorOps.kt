/*
 * Four actuator states, each with an integer code in value.
 */
package com.example.exemlefile

enum class AbActuatorOps(val value: Int) {
    Raising(0),
    Lowering(1),
    Lowered(2),
    Raised(3)
}
