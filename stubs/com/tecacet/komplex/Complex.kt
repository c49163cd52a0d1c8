// Stand-in for com.tecacet.komplex.Complex, a library that no reachable registry serves:
// a complex number with the arithmetic that this project calls.
package com.tecacet.komplex

class Complex(val real: Double, val img: Double) {
    operator fun plus(other: Complex) = Complex(real + other.real, img + other.img)

    operator fun minus(other: Complex) = Complex(real - other.real, img - other.img)

    operator fun times(other: Complex) =
        Complex(real * other.real - img * other.img, real * other.img + img * other.real)

    operator fun div(other: Complex): Complex {
        val denominator = other.real * other.real + other.img * other.img
        return Complex((real * other.real + img * other.img) / denominator, (img * other.real - real * other.img) / denominator)
    }
}
