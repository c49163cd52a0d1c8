/*
 * Checks MainActivity's circuit rules without a screen: which ends connect, how simplyfy reduces
 * series, parallel, loose and bridge circuits, how equations are evaluated as complex numbers, and
 * how the phase range and phase search behave. Each circuit passes through circuit(); simplyfy
 * then rewrites that map in place, and the test reads whatever component is left.
 */
package com.pelriren.easyrlc

import com.pelriren.easyrlc.MainActivity.Component
import com.pelriren.easyrlc.MainActivity.Point
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CircuitRulesTest {
    /**
     * Constructed but not started, so onCreate never runs and only the plain rule functions are
     * called.
     */
    private val activity = MainActivity()
    // the terminals stand at P = (60, 300) and M = (300, 300)
    private val p = Point(60.0, 300.0)
    private val m = Point(300.0, 300.0)

    // the circuit as the Content hands it to simplyfy: connected, then copied
    private fun circuit(vararg parts: Component): MutableMap<String, Component> {
        val components = mutableMapOf<String, Component>()
        activity.add_plus_and_minus(components)
        parts.forEach { components[it.id] = it }
        activity.Connect_near_components(components)
        // The copies carry the input and output lists just filled in, so simplyfy reassigns those
        // lists on the copies, not on the parts passed in.
        return components.mapValues { it.value.deepCopy() }.toMutableMap()
    }

    private fun part(id: String, equation: String, first: Point, second: Point) = Component(id, 0, "", equation, first, second)

    private fun impedance(components: Map<String, Component>) = activity.calculate_value(components.values.single().equation, 1000.0).real

    @Test
    fun pointsConnectWithinAPointSize() {
        // R1's first point is 29 from P, under the 30 of point_size, so they connect; its second
        // point is 31 from M, so that end stays empty.
        val components = circuit(part("R1", "1", Point(89.0, 300.0), Point(300.0, 331.0)))
        assertEquals(listOf("P"), components["R1"]!!.input)
        assertEquals(listOf<String>(), components["R1"]!!.output)
        assertEquals(listOf("R1"), components["P"]!!.input)
    }

    @Test
    fun seriesParallelAndLooseComponentsReduceToOne() {
        val node = Point(180.0, 300.0)
        val series = circuit(part("R1", "100", p, node), part("R2", "100", node, m))
        activity.simplyfy(series)
        assertEquals("(100)+(100)", series.values.single().equation)
        // P and M are removed from the map but their ids stay in the ends, so the merged part is
        // never empty at an end and is not dropped as loose.
        assertEquals(listOf("P"), series.values.single().input)
        assertEquals(listOf("M"), series.values.single().output)

        // both touch P, though not each other
        val parallel = circuit(part("R1", "100", Point(40.0, 300.0), m), part("R2", "100", Point(80.0, 300.0), m), part("R3", "1", m, Point(300.0, 500.0)))
        // R1 and R2 join only through node_of's pass over P; R3's free second end makes it loose,
        // so it is dropped before the parallel merge gives 1/(1/100+1/100) = 50.
        activity.simplyfy(parallel)
        assertEquals(50.0, impedance(parallel), 1e-9)
    }

    @Test
    fun bridgeStaysUnsolved() {
        val top = Point(180.0, 200.0)
        val bottom = Point(180.0, 400.0)
        val bridge = circuit(part("R1", "1", p, top), part("R2", "1", p, bottom), part("R3", "1", top, m), part("R4", "1", bottom, m), part("R5", "1", top, bottom))
        activity.simplyfy(bridge)
        // Every node of the bridge has three parts, so no pair is in series or parallel and all
        // five resistors remain.
        assertEquals(5, bridge.size)
    }

    @Test
    fun equationIsEvaluatedInComplexArithmetic() {
        // At x = 2: 10 + i*6 + 1/(0.5i) = 10 + 6i - 2i = 10 + 4i.
        val value = activity.calculate_value("(10)+(i*2*3.0*x*0.5)+(1/(i*x*0.25))", 2.0)
        assertEquals(10.0, value.real, 1e-9)
        assertEquals(4.0, value.img, 1e-9)
    }

    @Test
    fun rangeNarrowsAroundThePhaseSignChange() {
        val phase = listOf(-89.0, -85.0, -60.0, -10.0, 30.0, 70.0, 88.0, 89.0).mapIndexed { k, y -> Point(100.0 * k, y) }
        // The sign changes between -10 and 30; the range widens down to -85 at x = 100 and up to
        // 88 at x = 600, the first values past 80.
        assertEquals(Pair(100.0, 600.0), activity.get_range_automaticaly(phase, ""))
        assertEquals(-1.0, activity.get_range_automaticaly(phase.map { Point(it.x, 5.0) }, "").first, 0.0)
    }

    @Test
    fun findPhaseFindsItOnlyInTheRange() {
        // R = 1 in series with L = 1 / (2π): the phase is 45° at 1 Hz
        val equation = "1+i*2*${Math.PI}*x*${1 / (2 * Math.PI)}"
        // The equation is 1 + ix; the answer is the middle of the 0.0015-wide step where the phase
        // passes 45°, and half a step is the allowed error.
        val found = activity.find_phase(equation, 0.5, 2.0, 1000, 45.0)
        assertEquals(1.0, found.first, found.second)
        // From 2 Hz up the phase is already over 45°, so nothing is found.
        assertEquals(-1.0, activity.find_phase(equation, 2.0, 10.0, 1000, 45.0).first, 0.0)
    }
}
