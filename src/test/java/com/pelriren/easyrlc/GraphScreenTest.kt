/*
 * Covers the graph screen reached with Show Graph: solving a drawn circuit, refusing one that
 * reduces to zero, replotting a typed range, the stats and equation texts, a circuit without
 * resonance, parallel resistors and pinch zoom in MyChart. Most tests build the series circuit of
 * seriesRlcGraph, whose resonance is 1/(2π·√(0.001·0.000001)) ≈ 5033 Hz, and read numbers back
 * from the charts' "label: low to high" lines.
 */
package com.pelriren.easyrlc

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GraphScreenTest {
    @get:Rule
    val rule = createComposeRule()

    // R = 10, L = 0.001 and C = 0.000001 in series from P to M, and the graph shown.
    private fun seriesRlcGraph() {
        rule.start()
        rule.add("R[Ω]:", "Resistance [Ω]", "10")
        rule.add("L[H]:", "Inductance [H]", "0.001")
        rule.add("C[F]:", "Capacitance [F]", "0.000001")
        rule.connect("R1 first point", "P first point")
        rule.connect("R1 second point", "L2 first point")
        rule.connect("L2 second point", "C3 first point")
        rule.connect("C3 second point", "M first point")
        rule.click("Show Graph")
    }

    // The two numbers of a chart's "label: low to high" line.
    private fun range(label: String, index: Int = 0) = text("$label: ", index).substringAfter(": ").split(" to ").map { it.toDouble() }

    /**
     * Takes the first text of the index-th node containing start; fetchSemanticsNode fails when
     * there is none.
     */
    private fun text(start: String, index: Int = 0) =
        rule.onAllNodesWithText(start, substring = true)[index].fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    @Test
    fun showGraphSolvesTheCircuitAndGoesBack() {
        seriesRlcGraph()
        rule.onNodeWithText("Impedance").assertExists()
        rule.onNodeWithText("Phase").assertExists()
        // Index 1 is the second chart's frequency line.
        val frequencies = range("Frequency [Hz]", 1)
        val phase = range("Phase [°]")
        assertTrue(frequencies[0] < 5033 && 5033 < frequencies[1])
        // The shown range is expected to hold the resonance, where the phase of a series RLC turns
        // from negative to positive.
        assertTrue(phase[0] < 0 && 0 < phase[1])
        // A second Show Graph goes back to the circuit screen.
        rule.click("Show Graph")
        rule.onNodeWithText("R[Ω]:").assertExists()
    }

    @Test
    fun zeroEquationIsRefusedAndTheNextCircuitSolves() {
        rule.start()
        rule.click("Wire")
        rule.connect("W1 first point", "P first point")
        rule.connect("W1 second point", "M first point")
        rule.click("Show Graph")
        // A wire alone reduces to the equation 0, so its impedance is zero at every frequency.
        assertEquals("An Error occurred :(", toast())
        rule.click("Remove all comp.")
        rule.add("R[Ω]:", "Resistance [Ω]", "10")
        // R2, not R1: the add_component counter still counts W1 after Remove all.
        rule.connect("R2 first point", "P first point")
        rule.connect("R2 second point", "M first point")
        rule.click("Show Graph")
        rule.onNodeWithText("Impedance [Ω]: 10.0 to 10.0").assertExists()
    }

    @Test
    fun plotRedrawsAndShowsTheImpedanceAtAFrequency() {
        seriesRlcGraph()
        rule.type("From [Hz]", "1000")
        rule.type("To [Hz]", "10000")
        rule.type("Frequency [Hz]", "5033")
        rule.click("Plot")
        // MyChart's zoom and centre restart with new data, and the first and last of the
        // graph_lenght points from getvalues_for_initial_graph are exactly From and To.
        assertEquals(listOf(1000.0, 10000.0), range("Frequency [Hz]"))
        rule.onNodeWithText("10.0∠", substring = true).assertExists()
        // At 5033 Hz the reactances of the inductor and capacitor, about 31.62 Ω each, nearly
        // cancel, so only the 10 Ω resistor shows in the polar and rectangular forms.
        rule.onNodeWithText("(10.0, i", substring = true).assertExists()
    }

    @Test
    fun statsAndEquation() {
        seriesRlcGraph()
        rule.click("Calculate stats")
        rule.onNodeWithText("Resonation frequency (fr): 5033.0 (+-", substring = true).assertExists()
        rule.onNodeWithText("Impedance on fr: 10.0").assertExists()
        rule.onNodeWithText("B: 1592.0").assertExists()
        // The expected values match R/(2πL) = 10/(2π·0.001) ≈ 1591.5 for B and fr/B ≈ 3.1623 for
        // Q, both rounded to four significant digits.
        rule.onNodeWithText("Q: 3.162").assertExists()
        assertTrue(text("fmd: ").substringAfter(": ").toDouble() < 5033 && 5033 < text("fmh: ").substringAfter(": ").toDouble())
        rule.click("Eq show/hide")
        val equation = text("Equation: ")
        // The shown equation is expected to name the frequency f instead of x, keeping the
        // inductor's 0.001.
        assertTrue(equation.contains("*f*0.001") && !equation.contains("x"))
    }

    @Test
    fun withoutCapacitorFrCannotBeFound() {
        rule.start()
        rule.add("R[Ω]:", "Resistance [Ω]", "10")
        rule.add("L[H]:", "Inductance [H]", "0.001")
        rule.connect("R1 first point", "P first point")
        rule.connect("R1 second point", "L2 first point")
        rule.connect("L2 second point", "M first point")
        rule.click("Show Graph")
        rule.click("Calculate stats")
        // The phase of R + iωL stays between 0° and 90° at every positive frequency, so it never
        // changes sign.
        assertEquals("Cannot find fr", toast())
    }

    @Test
    fun parallelResistorsPlotFlat() {
        rule.start()
        rule.add("R[Ω]:", "Resistance [Ω]", "100")
        rule.click("R[Ω]:")
        rule.connect("R1 first point", "P first point")
        rule.connect("R1 second point", "M first point")
        rule.connect("R2 first point", "P first point")
        rule.connect("R2 second point", "M first point")
        rule.click("Show Graph")
        // Two 100 Ω resistors from P to M are in parallel, giving 50 Ω at every frequency.
        rule.onNodeWithText("Impedance [Ω]: 50.0 to 50.0").assertExists()
    }

    @Test
    fun chartsZoom() {
        seriesRlcGraph()
        val before = range("Frequency [Hz]")
        // Aims below the Impedance title, onto its chart.
        val chart = rule.onNodeWithText("Impedance").fetchSemanticsNode().boundsInRoot.center + Offset(500f, 120f)
        rule.onRoot().performTouchInput {
            // The fingers spread from 40 to 400 px apart, a tenfold zoom, so MyChart shows about
            // 100 of its 1000 points.
            pinch(chart - Offset(20f, 0f), chart - Offset(200f, 0f), chart + Offset(20f, 0f), chart + Offset(200f, 0f))
        }
        rule.waitForIdle()
        val after = range("Frequency [Hz]")
        assertTrue(after[1] - after[0] < (before[1] - before[0]) / 4)
    }
}
