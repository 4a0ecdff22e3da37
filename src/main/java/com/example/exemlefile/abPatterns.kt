/*
 * Six named pattern choices, each carrying a fixed integer code from 0 to 5.
 */
package com.example.exemlefile

enum class abPatterns(val value: Int) {
    Blank(0),
    Right(1),
    Left(2),
    Double(3),
    WigWag(4),
    WigWagD(5),
}
