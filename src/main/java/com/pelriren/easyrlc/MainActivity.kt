package com.pelriren.easyrlc

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jetpack.multipledraggable.purple500
import com.tecacet.komplex.Complex
import java.math.BigDecimal
import java.math.MathContext
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.sqrt

class MainActivity : ComponentActivity() {
    //a part of the circuit; the terminals "P" and "M" use their first point only
    data class Component(
        val id: String,
        //drawable of its kind
        val img: Int,
        val value: String,
        //impedance in x, the frequency
        val equation: String,
        val first: Point,
        val second: Point,
        //ids of the components touching the first point
        var input: List<String> = listOf(),
        //ids of the components touching the second point
        var output: List<String> = listOf(),
    ) {
        fun deepCopy() = copy()
    }

    //a position on the screen in dp, or a point of a graph
    data class Point(val x: Double, val y: Double)

    //default graph range in Hz
    val graph_absolute_start_at = 1.0
    val graph_absolute_end_at = 100000.0
    //points of a graph
    val graph_lenght = 1000
    //steps of find_phase
    val precision_steps = 100000
    val round_to_decilal_places = 4
    //size of a point image in dp; points nearer than that are connected
    val point_size = 30.0
    //a component dropped left of this x is deleted
    val delete_at_x = 30.0
    private var components_added = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainActivityOnCreateContent(this)() }
    }

    fun add_plus_and_minus(components: MutableMap<String, Component>) {
        components["P"] = Component("P", R.drawable.plus, "+", "0", Point(60.0, 300.0), Point(60.0, 300.0))
        components["M"] = Component("M", R.drawable.minus, "-", "0", Point(300.0, 300.0), Point(300.0, 300.0))
    }

    fun add_resistor_to_components(components: MutableMap<String, Component>, value: String) =
        add_component(components, "R", R.drawable.resistor, value, value)

    fun add_inductor_to_components(components: MutableMap<String, Component>, value: String) =
        add_component(components, "L", R.drawable.inductor, value, "i*2*${Math.PI}*x*$value")

    fun add_capacitor_to_components(components: MutableMap<String, Component>, value: String) =
        add_component(components, "C", R.drawable.capacitor, value, "1/(i*2*${Math.PI}*x*$value)")

    fun add_wire_to_components(components: MutableMap<String, Component>) =
        add_component(components, "W", R.drawable.wire, "", "0")

    //a new component lies below the others, so it touches nothing yet
    private fun add_component(components: MutableMap<String, Component>, kind: String, img: Int, value: String, equation: String) {
        components_added++
        val y = 380.0 + 50 * (components.size - 2)
        components["$kind$components_added"] = Component("$kind$components_added", img, value, equation, Point(100.0, y), Point(220.0, y))
    }

    private fun PointerInputScope.moved(point: Point, drag: Offset) =
        Point(point.x + drag.x.toDp().value, point.y + drag.y.toDp().value)

    //an end of a component, or a terminal, dragged by its image
    @Composable
    fun DraggablePointComposable(components: SnapshotStateMap<String, Component>, id_string: String, is_first_point: Boolean, img: Int) {
        val component = components[id_string] ?: return
        val point = if (is_first_point) component.first else component.second
        Image(
            painter = painterResource(img),
            contentDescription = "$id_string ${if (is_first_point) "first" else "second"} point",
            modifier = Modifier
                .offset(point.x.dp, point.y.dp)
                .size(point_size.dp)
                .pointerInput(id_string) {
                    detectDragGestures { change, drag ->
                        change.consume()
                        val now = components[id_string] ?: return@detectDragGestures
                        components[id_string] =
                            if (is_first_point) now.copy(first = moved(now.first, drag)) else now.copy(second = moved(now.second, drag))
                    }
                }
        )
    }

    //the body of a component between its points, with its value; dragging it moves both points
    @Composable
    fun ComponentComposable(components: SnapshotStateMap<String, Component>, id_string: String) {
        val component = components[id_string] ?: return
        Column(
            modifier = Modifier
                .offset(((component.first.x + component.second.x - point_size) / 2).dp, ((component.first.y + component.second.y) / 2).dp)
                .pointerInput(id_string) {
                    detectDragGestures(onDragEnd = {
                        //dropped on the left side of the screen, it is deleted
                        val now = components[id_string]
                        if (now != null && (now.first.x + now.second.x) / 2 < delete_at_x) components.remove(id_string)
                    }) { change, drag ->
                        change.consume()
                        val now = components[id_string] ?: return@detectDragGestures
                        components[id_string] = now.copy(first = moved(now.first, drag), second = moved(now.second, drag))
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(component.img),
                contentDescription = "$id_string body",
                modifier = Modifier.size((2 * point_size).dp, point_size.dp)
            )
            Text(component.value, color = Color.Black)
        }
    }

    private fun Component.points() = if (id == "P" || id == "M") listOf(first) else listOf(first, second)

    //fills input and output of each component with the ids of those near its first and second point
    fun Connect_near_components(components: Map<String, Component>) {
        for (component in components.values) {
            val near = component.points().map { point ->
                components.values.filter { other ->
                    other.id != component.id && other.points().any { hypot(it.x - point.x, it.y - point.y) < point_size }
                }.map { it.id }
            }
            component.input = near.first()
            component.output = near.last()
        }
    }

    //reduces the circuit to one component between P and M by series and parallel merges
    fun simplyfy(components: MutableMap<String, Component>) {
        //ends that touch each other, directly or through another end, are one node
        do {
            val before = components.values.sumOf { it.input.size + it.output.size }
            for (component in components.values) {
                component.input = node_of(components, component.id, component.input)
                component.output = node_of(components, component.id, component.output)
            }
        } while (components.values.sumOf { it.input.size + it.output.size } != before)
        components.remove("P")
        components.remove("M")

        while (true) {
            //a component not connected at both ends is dropped
            val loose = components.values.firstOrNull { it.input.isEmpty() || it.output.isEmpty() }
            if (loose != null) {
                replace(components, listOf(loose.id), null)
                continue
            }
            val merged = components.values.firstNotNullOfOrNull { a ->
                components.values.firstNotNullOfOrNull { b -> if (a.id == b.id) null else merge(a, b) }
            } ?: return
            replace(components, listOf(merged.first.id, merged.second.id), merged.third)
        }
    }

    private fun node_of(components: Map<String, Component>, id: String, end: List<String>) =
        (end + end.flatMap { other -> components[other]?.let { listOf(it.input, it.output).filter { id in it }.flatten() } ?: listOf() }).distinct() - id

    //a and b with the component that replaces them, when they are in series or in parallel
    private fun merge(a: Component, b: Component): Triple<Component, Component, Component>? {
        if (b.id in a.input && b.id in a.output && a.id in b.input && a.id in b.output)
            return Triple(a, b, a.copy(id = "(${a.id}||${b.id})", equation = "1/(1/(${a.equation})+1/(${b.equation}))", input = a.input - b.id, output = a.output - b.id))
        val aEnds = listOf(a.input, a.output)
        val bEnds = listOf(b.input, b.output)
        //a point shared by a and b alone, not a terminal
        for (i in 0..1) for (j in 0..1) if (aEnds[i] == listOf(b.id) && bEnds[j] == listOf(a.id))
            return Triple(a, b, a.copy(id = "(${a.id}+${b.id})", equation = "(${a.equation})+(${b.equation})", input = aEnds[1 - i], output = bEnds[1 - j]))
        return null
    }

    //removes the gone components and puts the merged one, if any, in their place
    private fun replace(components: MutableMap<String, Component>, gone: List<String>, merged: Component?) {
        gone.forEach { components.remove(it) }
        fun swap(end: List<String>) = end.flatMap { if (it in gone) listOfNotNull(merged?.id) else listOf(it) }.distinct()
        for (component in components.values) {
            component.input = swap(component.input)
            component.output = swap(component.output)
        }
        if (merged != null) components[merged.id] = merged
    }

    //the value of an equation in x at the frequency x
    fun calculate_value(equation: String, x: Double): Complex = EquationReader(equation, x).sum()

    //graph_lenght points from startAt to endAt: first the magnitude, second the phase in degrees
    fun getvalues_for_initial_graph(total_circuit_equation: String, startAt: Double, endAt: Double): Pair<List<Point>, List<Point>> {
        val frequencies = (0 until graph_lenght).map { startAt + (endAt - startAt) * it / (graph_lenght - 1) }
        val values = frequencies.map { amp_phase_from_complex(calculate_value(total_circuit_equation, it)) }
        return Pair(frequencies.zip(values) { f, v -> Point(f, v.first) }, frequencies.zip(values) { f, v -> Point(f, v.second) })
    }

    //the range around the sign change of the phase, out to where it passes 80 degrees; -1 when it does not change sign
    fun get_range_automaticaly(phase: List<Point>, equation: String): Pair<Double, Double> {
        val change = (0 until phase.size - 1).firstOrNull { Math.signum(phase[it].y) != Math.signum(phase[it + 1].y) }
            ?: return Pair(-1.0, -1.0)
        var from = change
        while (from > 0 && Math.abs(phase[from].y) < 80) from--
        var to = change + 1
        while (to < phase.size - 1 && Math.abs(phase[to].y) < 80) to++
        return Pair(phase[from].x, phase[to].x)
    }

    //the frequency where the phase is lookForPhase degrees, and its margin; -1 when the range has none
    fun find_phase(total_circuit_equation: String, startAt: Double, endAt: Double, amountOfPoints: Int, lookForPhase: Double): Pair<Double, Double> {
        val step = (endAt - startAt) / amountOfPoints
        var previous = amp_phase_from_complex(calculate_value(total_circuit_equation, startAt)).second - lookForPhase
        for (k in 1..amountOfPoints) {
            val now = amp_phase_from_complex(calculate_value(total_circuit_equation, startAt + step * k)).second - lookForPhase
            if (Math.signum(now) != Math.signum(previous)) return Pair(startAt + step * (k - 0.5), step / 2)
            previous = now
        }
        return Pair(-1.0, -1.0)
    }

    //line chart with its title, axis labels and the shown range; pinch to zoom, drag to move along
    @Composable
    fun MyChart(data: List<Point>, xLabel: String, yLabel: String, title: String) {
        var zoom by remember(data) { mutableStateOf(1.0) }
        var center by remember(data) { mutableStateOf(data.size / 2.0) }
        val count = (data.size / zoom).toInt().coerceIn(2, data.size)
        val start = (center - count / 2).toInt().coerceIn(0, data.size - count)
        val shown = data.subList(start, start + count)
        val low = shown.minOf { it.y }
        val high = shown.maxOf { it.y }
        Column(modifier = Modifier.fillMaxWidth().padding(5.dp)) {
            Text(title, color = Color.Black)
            Text("$yLabel: ${roundToNSignificantDigits(low, round_to_decilal_places)} to ${roundToNSignificantDigits(high, round_to_decilal_places)}", color = Color.Black)
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .background(Color(0xFFF0F0F0))
                    .pointerInput(data) {
                        detectTransformGestures { _, pan, gestureZoom, _ ->
                            zoom = (zoom * gestureZoom).coerceIn(1.0, data.size / 2.0)
                            center -= pan.x / size.width * data.size / zoom
                        }
                    }
            ) {
                val path = Path()
                shown.forEachIndexed { k, point ->
                    val x = size.width * k / (count - 1)
                    val y = if (high > low) (size.height * (high - point.y) / (high - low)).toFloat() else size.height / 2
                    if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                drawPath(path, purple500, style = Stroke(width = 2f))
            }
            Text("$xLabel: ${roundToNSignificantDigits(shown.first().x, round_to_decilal_places)} to ${roundToNSignificantDigits(shown.last().x, round_to_decilal_places)}", color = Color.Black)
        }
    }

    //text that can be selected and copied
    @Composable
    fun SelectableText(text: String) {
        SelectionContainer { Text(text, color = Color.Black) }
    }
}

//reads an equation such as "(10)+(i*2*3.14*x*0.001)" at the frequency x
private class EquationReader(private val equation: String, private val x: Double) {
    private var at = 0

    fun sum(): Complex {
        var value = product()
        while (at < equation.length && equation[at] in "+-") value = if (equation[at++] == '+') value + product() else value - product()
        return value
    }

    private fun product(): Complex {
        var value = factor()
        while (at < equation.length && equation[at] in "*/") value = if (equation[at++] == '*') value * factor() else value / factor()
        return value
    }

    private fun factor(): Complex = when (equation[at]) {
        '(' -> { at++; sum().also { at++ } }
        'x' -> { at++; Complex(x, 0.0) }
        'i' -> { at++; Complex(0.0, 1.0) }
        else -> {
            val start = at
            while (at < equation.length && (equation[at].isDigit() || equation[at] == '.')) at++
            Complex(equation.substring(start, at).toDouble(), 0.0)
        }
    }
}

//keeps the first dot of the text and drops the others
fun keep_only_first_dot(text: String): String {
    val dot = text.indexOf('.')
    return if (dot < 0) text else text.substring(0, dot + 1) + text.substring(dot + 1).replace(".", "")
}

fun roundToNSignificantDigits(value: Double, n: Int): Double =
    if (!value.isFinite()) value else BigDecimal(value).round(MathContext(n)).toDouble()

//magnitude and phase in degrees
fun amp_phase_from_complex(value: Complex): Pair<Double, Double> =
    Pair(sqrt(value.real * value.real + value.img * value.img), Math.toDegrees(atan2(value.img, value.real)))

fun bool_to_int(value: Boolean) = if (value) 1 else 0

fun check_string_isnt_any_of_empty_or_not_number_or_zero(text: String): Boolean =
    text.toDoubleOrNull().let { it != null && it != 0.0 }
