/*
 * Composes the whole main screen and holds its state: a map of circuit components, the name of the
 * shown window ("circuit", "graph", "calculator" or "help"), the solved equation, the two chart
 * point lists and the chart range. In the circuit window, the buttons pass typed values and the
 * component map to the handler object. Each map entry is drawn as draggable points plus a
 * component body, and Connect_near_components runs on each of these passes. "Show Graph" reduces a
 * deep copy of the map with the activity's simplyfy, takes the equation of the one component left,
 * samples impedance and phase over a range, narrows that range automatically and switches to the
 * graph window. There, "Calculate stats" searches for the 0° and ±45° frequencies to fill in
 * resonance, bandwidth and Q, "Plot" hands the range and readout states to a handler, and the
 * calculator window solves the LC resonance formula for whichever of L, C and f is missing.
 */
package com.pelriren.easyrlc

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.pelriren.easyrlc.MainActivity.Component
import com.pelriren.easyrlc.MainActivity.Point
import com.jetpack.multipledraggable.purple500
import com.tecacet.komplex.Complex
import kotlin.math.pow
import kotlin.math.sqrt

// Builds the main screen content: the circuit panel, the graph panel,
// the calculator panel and the help panel, with their shared state.
internal class MainActivityOnCreateContent(private val activity: MainActivity) {
    /**
     * Holds the click logic for the add, wire, remove and plot buttons. Each call receives the
     * Compose state holders themselves rather than their current values, so anything it changes in
     * them is seen by this screen on the next recomposition.
     */
    private val handlers = MainActivityOnCreateLambda(activity)

    /**
     * Being an operator, an instance can be called like a function from inside a Compose content
     * block. State remembered at this top level survives recomposition; state remembered inside a
     * window's if-branch is forgotten when that branch stops being composed.
     */
    @Composable
    operator fun invoke() {
//start of the visible screen for the app
//////////////////////////////////////////////////////////////////////////////////////////////////////
            val textfieldColorsThemed = TextFieldDefaults.outlinedTextFieldColors(
                textColor = MaterialTheme.colors.onSurface,
                backgroundColor = MaterialTheme.colors.surface,
                cursorColor = MaterialTheme.colors.primary,
                focusedBorderColor = MaterialTheme.colors.primary,
                unfocusedBorderColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled),
                placeholderColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
            )
            // Shared by every Button on the screen so that all of them take the theme's primary
            // and onPrimary colours.
            val buttonColorsThemed = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.colors.primary,
                contentColor = MaterialTheme.colors.onPrimary,
                disabledBackgroundColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled),
                disabledContentColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled),
            )
            val colorText = MaterialTheme.colors.onBackground
            //Circuit components    #components in circuit, used to add and remove them
            val components = remember { mutableStateMapOf<String, Component>() }
            //which window is shown
            val currentWindowShown = remember { mutableStateOf("circuit") }
            //is stats window shown
            val showStats= remember { mutableStateOf(false)}
            //to show the Equation
            val totalEquation = remember { mutableStateOf("") }
            //to draw the graph
            val absolute_impedance_graph_data = remember { mutableStateOf(listOf<Point>()) }
            //to draw the other graph
            val phase_graph_data = remember { mutableStateOf(listOf<Point>()) }
            //to hold the point for which you want to see graph, grabed from text field
            val graph_from_to_show = remember { mutableStateOf<Double?>(activity.graph_absolute_start_at) }
            // Both ends start at the activity's default range and are set back to it before each
            // solve. They are nullable only in type: every reader unwraps them with !!, which
            // throws if either is ever null.
            val graph_to_to_show = remember { mutableStateOf<Double?>(activity.graph_absolute_end_at) }
            //text fields for calculator window, Inductance, Capacitance, Frequency
            val calculatorL = remember { mutableStateOf("") }
            // Remembered at the top level, outside the calculator branch, so the three calculator
            // entries keep their text while the user visits another window and comes back.
            val calculatorC = remember { mutableStateOf("") }
            val calculatorF = remember { mutableStateOf("") }





            // Read once per composition and captured by the click lambdas below for Toasts and
            // handler calls.
            val context = LocalContext.current

            //Add "+" and "-" components to screen
            if (!components.containsKey("P")){
                // Runs during composition, not in an effect, so this check is made again on every
                // recomposition. The "P" guard stops the terminals from being added twice once
                // they exist, and they are added again on any pass where "P" is missing from the
                // map.
                activity.add_plus_and_minus(components)
            }

            //main UI column

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,

            ) {
                //UI for the circuit screen
                if (currentWindowShown.value=="circuit"){
                    // Only the circuit window shows this 30 dp gap and the 140 dp input bar; in
                    // the other windows the always-present results column starts at the top
                    // instead.
                    Spacer(modifier = Modifier.height(30.dp))
                    // The four columns share the width by weight: each input column has 1 and the
                    // wire/remove column 0.8. That totals 3.8, so each input column takes about
                    // 26% of the bar and the button column about 21%.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                            .background(purple500),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center

                    ) {
                        // Each input column stacks its add button above its text field with 5 dp
                        // gaps and fills the bar's height.
                        Column(
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(1f)
                                .background(Color.White)
                                .padding(5.dp),
                            verticalArrangement = Arrangement.spacedBy(5.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,

                            ) {
                            // Remembered inside the circuit-only branch, so the typed text is
                            // dropped when another window is shown and the field is empty again on
                            // return. The same holds for the L and C fields.
                            val firstinputText = remember { mutableStateOf("") }
                            // Passes the text state itself, not its string, together with the live
                            // component map, so the handler can both read the typed resistance and
                            // change the map that drives the drawn circuit.
                            Button(
                                onClick = {handlers.onRResistorAdd(context,activity,components,firstinputText)  },
                                colors = buttonColorsThemed
                            ) {
                                Text( text = "R[Ω]:" )
                            }
                            OutlinedTextField(
                                value= firstinputText.value,
                                onValueChange = {
                                    //if what was typed are numbers or . (only first dot is kept)
                                    if (TextUtils.isDigitsOnly(it.replace(".",""))) {
                                        // TextUtils.isDigitsOnly returns true for an empty string,
                                        // so clearing the field is accepted. Once the dots are
                                        // removed, any other character such as "-", "e" or ","
                                        // fails the check and the edit is ignored. Only unsigned
                                        // plain decimals such as "4.7" get in, and "1e3" is
                                        // refused.
                                        firstinputText.value = keep_only_first_dot(it)
                                    }
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Done),

                                label = {  Text("Resistance [Ω]") },
                                colors =textfieldColorsThemed
                            )

                        }
                        Column(
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(1f)
                                .background(Color.White)
                                .padding(5.dp),
                            verticalArrangement = Arrangement.spacedBy(5.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,

                            ) {
                            val secondinputText = remember { mutableStateOf("") }
                            // Same pattern as the resistor column, with the inductance text handed
                            // to the inductor handler.
                            Button(
                                onClick = {handlers.onLInductorAdd(context,activity,components,secondinputText)  },
                                colors = buttonColorsThemed
                            ) {
                                Text( text = "L[H]:" )
                            }
                            OutlinedTextField(
                                value = secondinputText.value,
                                onValueChange = {
                                    //if what was typed are numbers or . (only first dot is kept)
                                    if (TextUtils.isDigitsOnly(it.replace(".",""))) {
                                        secondinputText.value = keep_only_first_dot(it)
                                    };
                                },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                                label = {
                                    Text("Inductance [H]")
                                }
                                ,colors = textfieldColorsThemed,

                                )

                        }
                        Column(
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(1f)
                                .background(Color.White)
                                .padding(5.dp),
                            verticalArrangement = Arrangement.spacedBy(5.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,

                            ) {
                            val thirdinputText = remember { mutableStateOf("") }
                            // Same pattern for the capacitor handler. Because the filter rejects
                            // exponents, values below 1 F must be typed out in full, for example
                            // 0.000001.
                            Button(
                                onClick = {handlers.onCCapacitorAdd(context,activity,components,thirdinputText)  },
                                colors = buttonColorsThemed
                            ) {
                                Text(text = "C[F]:")
                            }
                            OutlinedTextField(
                                value = thirdinputText.value,
                                onValueChange = {
                                    //if what was typed are numbers or . (only first dot is kept)
                                    if (TextUtils.isDigitsOnly(it.replace(".",""))) { thirdinputText.value = keep_only_first_dot(it) };                                                            },
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                                label = {
                                    Text("Capacitance [F]")
                                },colors = textfieldColorsThemed
                            )

                        }

                        Column(
                            modifier = Modifier
                                .weight(0.8f)
                                .background(Color.White)
                                .fillMaxSize(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,

                            ) {

                            // A wire needs no typed value, so only the activity and the live map
                            // are passed.
                            Button(
                                onClick = {
                                    handlers.onWireAdd(activity,components)
                                },
                                colors = buttonColorsThemed
                            ) {
                                Text(text ="Wire")
                            }
                            // Acts on the live map. Whatever the handler leaves in it decides
                            // whether the "P" check at the top adds the terminals back on the next
                            // recomposition.
                            Button(
                                onClick = {
                                    handlers.onRemoveAllComponents(activity,components)
                                },
                                colors = buttonColorsThemed
                            ) {
                                Text(text ="Remove all comp.")
                            }
                        }
                    }


                }
                // Composed in every window. It holds the action-button row and the graph panel,
                // and the result states declared in it therefore outlive switches between windows.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        .padding(5.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.Start

                )

                {
                    /*when solve is pressed the results will be revealed here:*/
                    //impedance in fr
                    val impedanceAtFr = remember { mutableStateOf(0.0) }
                    //frPlus frMinus
                    val frPlus =remember { mutableStateOf(-1.0) }
                    // The -1.0 defaults (and 0.0 for impedanceAtFr) are what the stats panel shows
                    // if it is toggled open before any successful resonance search.
                    val frMinus =remember { mutableStateOf(-1.0) }
                    //resonant frequency
                    val frFreq =remember { mutableStateOf(-1.0) }
                    // frErr receives the second element of find_phase's result. It is shown as ±
                    // next to fr and also sets the two frequencies at which the impedance at fr is
                    // sampled.
                    val frErr =remember { mutableStateOf(-1.0) }
                    //bandwidth
                    val bandwidth =remember { mutableStateOf(-1.0) }
                    //quality factor
                    val qFactor =remember { mutableStateOf(-1.0) }
                    //show equation or not
                    val showEquation =remember { mutableStateOf(false) }


                    //Row, with action button (help, Graph, circuit, Calculator)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp),


                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp,Alignment.End)

                    ) {
                        // The stats search runs only when the phase at the first and last sampled
                        // points has strictly opposite signs. signum gives -1, 0 or 1, so the
                        // product is -1.0 only for one positive and one negative end: for example,
                        // 80° and -60° give 1 × -1 = -1, while an end at exactly 0° gives 0 and
                        // leads to the "Cannot find fr" toast. The last point is read at index
                        // graph_lenght - 1, so the phase list must hold at least that many points.
                        if (currentWindowShown.value=="graph") {
                            //to show or not the equation
                            Button(
                                onClick = {showEquation.value=!showEquation.value},
                                colors = buttonColorsThemed
                            ) {
                                // Only flips whether the equation line is shown inside the stats
                                // panel; it has no visible effect while that panel is hidden.
                                Text(text="Eq show/hide")
                            }
                            //Stats button, finds fr, bandwidth and quality factor
                            Button(
                                onClick = {
                                    //check if Im is changing sign
                                    if (Math.signum(phase_graph_data.value[0].y) * Math.signum(phase_graph_data.value[activity.graph_lenght-1].y) == -1.0) {
                                        // calculates the Frequency for zero Im

                                        //find frFreq
                                        val resonance=activity.find_phase(
                                            total_circuit_equation = totalEquation.value,
                                            startAt = graph_from_to_show.value!!,
                                            endAt = graph_to_to_show.value!!,
                                            amountOfPoints = activity.precision_steps,
                                            lookForPhase = 0.0
                                        )
                                        // find_phase searches the current chart range at
                                        // precision_steps points for a phase of 0°. The first
                                        // element of its pair is used as fr and the second as fr's
                                        // uncertainty.
                                        frFreq.value = resonance.first
                                        // The impedance at fr, computed just below, is the mean of
                                        // the first (amplitude) element of amp_phase_from_complex
                                        // taken at fr + err and at fr - err. For fr = 1000 and err
                                        // = 2, the magnitudes at 1002 Hz and 998 Hz are averaged.
                                        frErr.value = resonance.second

                                        // calculate impedance in fr
                                        impedanceAtFr.value = (activity.calculate_value(
                                                totalEquation.value,
                                                frFreq.value+frErr.value
                                            ).let { amp_phase_from_complex(it).first } + activity.calculate_value(
                                                totalEquation.value,
                                                frFreq.value-frErr.value
                                            ).let { amp_phase_from_complex(it).first } ) / 2
                                        //find bandwidth and quality factor
                                            val F1=activity.find_phase(
                                                total_circuit_equation = totalEquation.value,
                                                startAt = graph_from_to_show.value!!,
                                                endAt = graph_to_to_show.value!!,
                                                amountOfPoints = activity.precision_steps,
                                                lookForPhase = 45.0
                                            ).first
                                        // F1 and F2 are the frequencies where the phase reaches
                                        // +45° and -45°. They are searched over the same range and
                                        // point count as fr, and the second element of each pair
                                        // is dropped.
                                        val F2=activity.find_phase(
                                            total_circuit_equation = totalEquation.value,
                                            startAt = graph_from_to_show.value!!,
                                            endAt = graph_to_to_show.value!!,
                                            amountOfPoints = activity.precision_steps,
                                            lookForPhase = -45.0
                                        ).first
                                        // The search gives no order between the +45° and -45°
                                        // points, so the lower one becomes frMinus and the higher
                                        // one frPlus. A tie goes to the else branch and leaves
                                        // both equal.
                                        if (F1 > F2){
                                            frMinus.value=F2
                                            frPlus.value=F1
                                        }
                                        else{
                                            frMinus.value=F1
                                            frPlus.value=F2
                                        }
                                        // Because frMinus ≤ frPlus, this width is never negative.
                                        // For example, points at 900 Hz and 1100 Hz give B = 200
                                        // Hz.
                                        bandwidth.value= frPlus.value - frMinus.value
                                        // Q = fr / B, so fr = 1000 Hz and B = 200 Hz give Q = 5.
                                        // If the two ±45° points coincide, B is 0 and Double
                                        // division yields Infinity (or NaN when fr is also 0)
                                        // instead of throwing.
                                        qFactor.value=frFreq.value/bandwidth.value


                                    }
                                    else {
                                        // Whether or not a resonance was found, the line after
                                        // this branch still flips showStats. The panel can
                                        // therefore appear showing values from an earlier search
                                        // or the -1.0 defaults.
                                        Toast.makeText(context, "Cannot find fr", Toast.LENGTH_LONG).show();
                                    }
                                    showStats.value=!showStats.value

                                },
                                colors = buttonColorsThemed
                            ) {
                                Text(text="Calculate stats")
                            }
                        }

                        // Shown only in the circuit and help windows; it switches between those
                        // two.
                        if (currentWindowShown.value=="circuit" || currentWindowShown.value=="help") {
                            Button(
                                onClick = {
                                    if (currentWindowShown.value == "circuit") {
                                        currentWindowShown.value = "help"
                                    } else {
                                        currentWindowShown.value = "circuit"

                                    }
                                },
                                colors = buttonColorsThemed,

                                ) {
                                Text(text="Help")
                            }
                        }


                        // Shown only in the circuit and calculator windows; it switches between
                        // those two.
                        if (currentWindowShown.value == "circuit" || currentWindowShown.value=="calculator") {
                            Button(
                                onClick = {
                                    if (currentWindowShown.value == "circuit") {
                                        currentWindowShown.value = "calculator"
                                    } else {
                                        currentWindowShown.value = "circuit"

                                    }
                                },
                                colors = buttonColorsThemed
                            ) {
                                Text(text="Calculator")
                            }
                        }

                        // One button with two roles: in the circuit window it solves and graphs
                        // the circuit, and in the graph window it returns to the circuit window.
                        if (currentWindowShown.value=="circuit" || currentWindowShown.value=="graph") {
                            Button(
                                onClick = {
                                    if (currentWindowShown.value != "graph") {
                                        //solve equation
                                        //check connections if they are valid to draw the graph
                                        //is stats "window" shown
                                        showStats.value = false
                                        //objects needed for checking connections, graphing and solving equation
                                        graph_from_to_show.value = activity.graph_absolute_start_at
                                        // Each solve starts from the activity's default range,
                                        // discarding any range that was set since the last solve.
                                        graph_to_to_show.value = activity.graph_absolute_end_at


                                        // deep copy of the component objects
                                        val componentCopy = components.mapValues {
                                            // mapValues builds a new map whose values come from
                                            // each Component's deepCopy. simplyfy then edits this
                                            // copy, so the state map that drives the on-screen
                                            // circuit is not the map it receives.
                                            it.value.deepCopy()
                                        }.toMutableMap()
                                        //check if components are connected to EMF source otherwise dont solve it
                                        if (componentCopy.size != 2){

                                            // A map size of 2 counts as nothing beyond the two
                                            // terminals. Larger maps are reduced in place by
                                            // simplyfy, and the outcome is judged only from what
                                            // is left in componentCopy afterwards.
                                            activity.simplyfy(componentCopy)
                                            // Ends as the last key in iteration order, or stays ""
                                            // when the map is empty. With "", the lookup below
                                            // gives null, the size test fails, and the empty-map
                                            // toast is shown.
                                            var theComponent = ""

                                            for (it: String in componentCopy.keys) {
                                                theComponent = it
                                            }
                                            // totalEquation still holds the previous solve's
                                            // equation, so the remaining component's own equation
                                            // is checked. The single remaining component
                                            // must touch both M and P, on either its input or its
                                            // output side.
                                            if (componentCopy[theComponent]?.equation != "0" && componentCopy.size == 1
                                                && (componentCopy[theComponent]!!.input.contains("M") || componentCopy[theComponent]!!.output.contains("M"))
                                                && (componentCopy[theComponent]!!.input.contains("P") || componentCopy[theComponent]!!.output.contains("P"))
                                            ) {
                                                // Exactly one entry remains here, so this loop just
                                                // copies its equation into the shared state used by
                                                // the charts, the stats search and the equation
                                                // display.
                                                for (it: String in componentCopy.keys) {
                                                    totalEquation.value = componentCopy[it]!!.equation
                                                }
                                                // Returns a pair: the first list feeds the impedance
                                                // chart and the second the phase chart, both sampled
                                                // over the default range set above.
                                                var two_data_list =
                                                    activity.getvalues_for_initial_graph(
                                                        total_circuit_equation = totalEquation.value,
                                                        startAt = graph_from_to_show.value!!,
                                                        endAt = graph_to_to_show.value!!
                                                    )
                                                // Both lists are stored before auto-ranging, so the
                                                // phase list read by the end-point check just below
                                                // belongs to this solve.
                                                absolute_impedance_graph_data.value =
                                                    two_data_list.first
                                                phase_graph_data.value = two_data_list.second
                                                //now it creates valid graph but it still need to
                                                //be checked if it shows the right graph (auto range)
                                                if (phase_graph_data.value[0].y != phase_graph_data.value[activity.graph_lenght - 1].y) {
                                                    // Auto-ranging is skipped when the phase is equal at
                                                    // both ends, for example 0° at each. Otherwise
                                                    // get_range_automaticaly picks a range from the
                                                    // phase points and the equation, and a first element
                                                    // of -1.0 means no range was found.
                                                    val newrange =
                                                        activity.get_range_automaticaly(
                                                            phase_graph_data.value,
                                                            totalEquation.value
                                                        )
                                                    // Debug log of the chosen range pair, including the
                                                    // -1.0 not-found case.
                                                    Log.d("autorange:", newrange.toString())
                                                    //if new range is found
                                                    if (newrange.first != -1.0) {
                                                        //when first and second is the same value
                                                        if (newrange.first.toFloat() == newrange.second.toFloat()) {
                                                            // A range whose two ends match as Floats would be
                                                            // zero wide, so it is widened to 90%–110% of that
                                                            // value: (500, 500) becomes 450 to 550 Hz.
                                                            graph_from_to_show.value =
                                                                newrange.first * 0.9
                                                            graph_to_to_show.value =
                                                                newrange.second * 1.1
                                                        } else {
                                                            // Otherwise both ends pass through Float and back,
                                                            // which rounds them to single precision; for
                                                            // example, 1000.0000001 becomes 1000.0.
                                                            graph_from_to_show.value =
                                                                newrange.first.toFloat().toDouble()
                                                            graph_to_to_show.value =
                                                                newrange.second.toFloat().toDouble()
                                                        }
                                                    }
                                                    // Sampled again over the new range, or over the
                                                    // unchanged default range when none was found, so
                                                    // both charts match the values held in
                                                    // graph_from_to_show and graph_to_to_show.
                                                    two_data_list =
                                                        activity.getvalues_for_initial_graph(
                                                            total_circuit_equation = totalEquation.value,
                                                            startAt = graph_from_to_show.value!!,
                                                            endAt = graph_to_to_show.value!!
                                                        )
                                                    absolute_impedance_graph_data.value =
                                                        two_data_list.first
                                                    phase_graph_data.value = two_data_list.second

                                                }
                                                // The window switches only after chart data has been
                                                // produced. In the failure paths below, the screen
                                                // stays on the circuit window with a toast: an empty
                                                // map asks for connection to the terminals, a single
                                                // unsuitable entry reports an error, and more than
                                                // one remaining entry gives the cannot-solve
                                                // message.
                                                currentWindowShown.value = "graph"
                                            } else if (componentCopy.isEmpty()) Toast.makeText(
                                                context,
                                                "The components need to be connected to RED and BLUE!",
                                                Toast.LENGTH_LONG
                                            ).show()
                                            else if (componentCopy.size == 1) Toast.makeText(
                                                context,
                                                "An Error occurred :(",
                                                Toast.LENGTH_LONG
                                            ).show()
                                            else Toast.makeText(
                                                context,
                                                "Cant yet solve this circuit :(",
                                                Toast.LENGTH_LONG
                                            ).show()

                                        }
                                        else if(currentWindowShown.value=="circuit") Toast.makeText(context,"Add or connect components to BLUE and RED",Toast.LENGTH_LONG).show()
                                    } else {
                                        // From the graph window this button only returns to the
                                        // circuit. The chart data and stats stay in state until
                                        // the next solve replaces them.
                                        currentWindowShown.value = "circuit"
                                    }
                                },
                                colors = buttonColorsThemed
                            ) {
                                Text( text="Show Graph" )
                            }
                        }

                    }

                    //graph part of screen
                    if (currentWindowShown.value=="graph") {
                        // The stats panel is drawn above the input row and the charts, only while
                        // showStats is true; every solve resets it to false.
                        if(showStats.value){
                            Column(
                                modifier = Modifier
                                    .background(Color.White)
                                    .padding(5.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start

                            ) {
                                //Equation
                                if (showEquation.value) {
                                    // Every "x" in the equation string is shown as "f", so the
                                    // frequency variable reads as f.
                                    activity.SelectableText("Equation: ${ totalEquation.value.replace("x", "f")}")
                                }
                                // Each figure is rounded by roundToNSignificantDigits with the
                                // activity's round_to_decilal_places value before it is displayed.
                                activity.SelectableText("Resonation frequency (fr): ${ roundToNSignificantDigits(frFreq.value,activity.round_to_decilal_places)} (+-${roundToNSignificantDigits(frErr.value, activity.round_to_decilal_places)})")
                                activity.SelectableText("Impedance on fr: ${ roundToNSignificantDigits(impedanceAtFr.value,activity.round_to_decilal_places)}")
                                // fmd is the lower and fmh the higher ±45° frequency, following
                                // the ordering done in the stats button.
                                activity.SelectableText("fmd: ${ roundToNSignificantDigits(frMinus.value,activity.round_to_decilal_places)}")
                                activity.SelectableText("fmh: ${ roundToNSignificantDigits(frPlus.value,activity.round_to_decilal_places)}")
                                activity.SelectableText("B: ${ roundToNSignificantDigits(bandwidth.value,activity.round_to_decilal_places)}")
                                activity.SelectableText("Q: ${ roundToNSignificantDigits(qFactor.value,activity.round_to_decilal_places)}")
                            }
                        }
                        // Holds the frequency input row and the two charts, shown only in the
                        // graph window.
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color.White),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start

                        ) {
                            // The weights 2, 1.5, 2.3, 1.2 and 4 sum to 11, so the readout column
                            // takes about 36% of the row and the "To" field about 14%.
                            Row(
                                modifier = Modifier,
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start

                            ) {
                                // These inputs and readouts are remembered inside the graph-only
                                // branch, so they reset to empty text and zeros each time the
                                // graph window is left and entered again.
                                val frequencyAt = remember { mutableStateOf("") }
                                val frequencyFrom = remember { mutableStateOf("") }
                                val frequencyTo = remember { mutableStateOf("") }
                                // The complex result and its four derived parts start at zero, so
                                // the readouts show 0.0∠0.0° and (0.0, i0.0) until Plot fills
                                // them.
                                val complexValue = remember { mutableStateOf(Complex(0.0, 0.0)) }
                                val impedance = remember { mutableStateOf(0.0) }
                                val angle = remember { mutableStateOf(0.0) }
                                val realPart = remember { mutableStateOf(0.0) }
                                val imagPart = remember { mutableStateOf(0.0) }
                                //f starting point text field
                                OutlinedTextField(
                                    value = frequencyFrom.value,
                                    onValueChange = {
                                        //if what was typed are numbers or . (only first dot is kept)
                                        if (TextUtils.isDigitsOnly(it.replace(".",""))) { frequencyFrom.value = keep_only_first_dot(it) };

                                        },
                                    modifier = Modifier.weight(2f),
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                                    label = {
                                        Text("From [Hz]")
                                    },
                                    colors = textfieldColorsThemed
                                )
                                // Same filter as the other fields: digits and at most one kept
                                // dot, no sign or exponent.
                                OutlinedTextField(
                                    value = frequencyTo.value,
                                    onValueChange = {
                                        //if what was typed are numbers or . (only first dot is kept)
                                        if (TextUtils.isDigitsOnly(it.replace(".",""))) { frequencyTo.value = keep_only_first_dot(it) };
                                                    },
                                    modifier = Modifier.weight(1.5f),
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                                    label = {

                                        Text("To [Hz]")
                                    }
                                    ,colors = textfieldColorsThemed,

                                    )
                                OutlinedTextField(
                                    value = frequencyAt.value,
                                    onValueChange = {
                                        //if what was typed are numbers or . (only first dot is kept)
                                        if (TextUtils.isDigitsOnly(it.replace(".",""))) { frequencyAt.value = keep_only_first_dot(it) };
                                                    },
                                    modifier = Modifier.weight(2.3f),
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                                    label = {
                                        Text("Frequency [Hz]")
                                    },colors = textfieldColorsThemed
                                )

                                // The handler receives the three typed strings along with the
                                // range, equation, chart and readout state holders. Whatever it
                                // writes to them appears in the charts and readouts on the next
                                // recomposition.
                                Button(
                                    onClick = {handlers.onFrequencyChanged(frequencyFrom, frequencyTo, graph_from_to_show, graph_to_to_show, activity, totalEquation, absolute_impedance_graph_data, phase_graph_data, complexValue, impedance, realPart, imagPart, angle, frequencyAt)

                                    },
                                    modifier = Modifier.weight(1.2f),
                                    colors = buttonColorsThemed
                                ) {
                                    Text(text="Plot")
                                }

                                // Readout column for the values that the Plot handler stores in
                                // the states above.
                                Column(
                                    modifier = Modifier
                                        .weight(4f),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start



                                ) {
                                    // Polar form, the magnitude and the angle in degrees, printed
                                    // as raw Doubles without the rounding used in the stats panel.
                                    Text(
                                        text = "${impedance.value}∠${angle.value}°" ,
                                        color = Color.Black,
                                    )
                                    // Rectangular form of the same value: the real part, then the
                                    // imaginary part.
                                    Text(
                                        text = "(${realPart.value}, i${imagPart.value})" ,
                                        color = Color.Black,
                                    )

                                }


                            }

                            // Both charts redraw from the state lists whenever a solve or a
                            // handler replaces those lists.
                            activity.MyChart(
                                data = absolute_impedance_graph_data.value,
                                xLabel = "Frequency [Hz]", yLabel = "Impedance [Ω]",
                                title = "Impedance"
                            )
                            activity.MyChart(data = phase_graph_data.value,
                                xLabel ="Frequency [Hz]", yLabel ="Phase [°]",
                                title = "Phase")

                        }
                    }
                    // Adds 50 dp of empty space after the last item in the scrolling column.
                    Spacer(modifier = Modifier.height(50.dp))


                }




            }
            // Composed after the main column, as its sibling, and only in the circuit window.
            if(currentWindowShown.value=="circuit"){
                // Iterates the live state map, so adding or removing an entry recomposes this
                // loop. After the loop, Connect_near_components is called on each such pass with
                // the same map.
                for (i: String in components.keys) {
                    // key(i) ties each component's composables and their remembered state to its
                    // map key, so adding or removing one entry does not shift the state of the
                    // others.
                    key(i) {
                        //for the + and - points of the circuit
                        if(i=="P") activity.DraggablePointComposable(components,id_string = i, true,
                            R.drawable.plus
                        )
                        else if(i=="M") activity.DraggablePointComposable(components,id_string = i, true,
                            R.drawable.minus
                        )
                        else {
                            // Terminals "P" and "M" get a single point with the plus or minus
                            // image. Every other entry gets two end points, with is_first_point
                            // true and false, plus its body drawn by ComponentComposable.
                            activity.DraggablePointComposable(components, id_string = i, is_first_point = true, img = R.drawable.point)
                            activity.DraggablePointComposable(components, id_string = i, is_first_point = false, img = R.drawable.point)
                            activity.ComponentComposable(components, id_string = i)
                        }
                    }

                }

                //check which components are in vicinity and their positions (+ ot -)
                activity.Connect_near_components(components)
            }

            // Calculator window: three text fields, and a Compute button that fills in the missing
            // one of L, C and f.
            if (currentWindowShown.value=="calculator") {
                //calculator screen
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,

                    ){
                    Spacer(modifier = Modifier.height(50.dp))
                    // Labels on the left and fields on the right sit in two side-by-side columns.
                    Row(
                        modifier = Modifier

                    ) {
                        Column(
                            modifier = Modifier
                                .padding(5.dp),
                            verticalArrangement = Arrangement.spacedBy(40.dp),
                            horizontalAlignment = Alignment.Start

                        ){
                            Text("Inductance:",color = Color.Black)
                            Text("Capacitance:",color = Color.Black)
                            Text("Resonation\n Frequency:",color = Color.Black)
                        }
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start

                        ){
                            // Text fields
                            OutlinedTextField(
                                value = calculatorL.value,
                                onValueChange = {
                                    //if what was typed are numbers or . (only first dot is kept)
                                    if (TextUtils.isDigitsOnly(it.replace(".","").replace("E","").replace("-","").replace("+",""))) {
                                        // Besides dots, "E", "-" and "+" are also stripped before
                                        // the digit test, so scientific notation gets through:
                                        // "1.5E-6" becomes "15E-6", then "15-6", then "156", which
                                        // passes. Lowercase "e" is not stripped, so "1e-6" is
                                        // refused. keep_only_first_dot still applies to what is
                                        // kept.
                                        calculatorL.value = keep_only_first_dot(it)
                                    }
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Done
                                ),
                                label = {
                                    Text("L [H]")
                                }
                                ,colors = textfieldColorsThemed

                                )
                            OutlinedTextField(
                                value = calculatorC.value,
                                onValueChange = {
                                    //if what was typed are numbers or . (only first dot is kept)
                                    if (TextUtils.isDigitsOnly(it.replace(".","").replace("E","").replace("-","").replace("+",""))) {
                                        calculatorC.value = keep_only_first_dot(it)
                                    }
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Done
                                ),
                                label = {
                                    Text("C [F]")
                                }
                                ,colors = textfieldColorsThemed

                                )
                            OutlinedTextField(
                                value = calculatorF.value,
                                onValueChange = {
                                    //if what was typed are numbers or . (only first dot is kept)
                                    if (TextUtils.isDigitsOnly(it.replace(".","").replace("E","").replace("-","").replace("+",""))) {
                                        calculatorF.value = keep_only_first_dot(it)
                                    }
                                },
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Done
                                ),
                                label = {
                                    Text("f [Hz]")
                                }
                                ,colors = textfieldColorsThemed

                                )

                        }

                    }
                    // Each field counts 1 when
                    // check_string_isnt_any_of_empty_or_not_number_or_zero accepts it. With two or
                    // more accepted, the missing value is computed; otherwise the toast below asks
                    // for two values.
                    Button(
                        onClick = {
                            //if 2/3 have valid number check for it and calculate rest
                            if(bool_to_int(check_string_isnt_any_of_empty_or_not_number_or_zero(calculatorL.value)) +bool_to_int(check_string_isnt_any_of_empty_or_not_number_or_zero(calculatorC.value)) +bool_to_int(check_string_isnt_any_of_empty_or_not_number_or_zero(calculatorF.value))>=2) {
                                //we know it is bigger of equal thanks to prior if
                                if(check_string_isnt_any_of_empty_or_not_number_or_zero(calculatorL.value)){
                                    // If L and C are both valid, f is computed even when f was
                                    // also filled in, so with all three valid the typed f is
                                    // replaced.
                                    if(check_string_isnt_any_of_empty_or_not_number_or_zero(calculatorC.value)){
                                        // f = 1/(2π√(LC)). For example, L = 0.001 and C = 1E-6
                                        // give √(1E-9) ≈ 3.162E-5, and times 2π that is ≈
                                        // 1.987E-4, so f ≈ 5032.9 Hz. Double.toString may write a
                                        // result in E notation, which the field filter accepts for
                                        // later edits.
                                        calculatorF.value = (1/(2*Math.PI* sqrt(calculatorL.value.toDouble() *calculatorC.value.toDouble()))).toString()
                                    }
                                    else{
                                        // Here L is valid and C is not, so the count of at least
                                        // two means f is valid. C = 1/(4π²Lf²): with L = 0.001 and
                                        // f ≈ 5032.9 this gives back about 1E-6. The branch after
                                        // it solves L with the same formula, using C in place of
                                        // L.
                                        calculatorC.value = (1/(4* Math.PI.pow(2.0) *calculatorL.value.toDouble()* calculatorF.value.toDouble().pow(2.0))).toString()
                                    }
                                }
                                else if(check_string_isnt_any_of_empty_or_not_number_or_zero(calculatorC.value) && check_string_isnt_any_of_empty_or_not_number_or_zero(calculatorF.value)){
                                    //it must be that L is missing
                                    calculatorL.value = (1/(4* Math.PI.pow(2.0) *calculatorC.value.toDouble()* calculatorF.value.toDouble().pow(2.0))).toString()
                                }
                            }
                            else{
                                // Reached when fewer than two fields pass the check, which covers
                                // empty, non-numeric and zero entries.
                                Toast.makeText(context,"Chose 2 out of 3 values. The last one will be calculated!",
                                    Toast.LENGTH_LONG).show();
                            }

                        },
                        colors = buttonColorsThemed
                    ) {
                        Text("Compute")
                    }


                }
            }
            // Static tips only; the Help button in the action row leads back to the circuit
            // window.
            if (currentWindowShown.value=="help") {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start



                ) {
                    Spacer(modifier = Modifier.height(50.dp))
                    Text("Here are some useful tips:", color = Color.Black )
                    Text("-To delete a component drag it to the left side of the screen.", color = Color.Black )
                    Text("-You can zoom in to the graph for more precise reading.", color = Color.Black )
                    Text("-The calculator screen needs 2 values. The last one will be calculated", color = Color.Black)

                }
            }


///end of the visible screen for the app
//////////////////////////////////////////////////////////////////////////////////////////////////////
    }
}
