/*
 * Handles the circuit screen's callbacks by adding resistor, inductor, capacitor or wire
 * components to a shared snapshot map, clearing that map, and recomputing impedance results when
 * the frequencies change. The three value-based add handlers pass the entered text to the activity
 * only when it is non-empty, and otherwise show a toast. The frequency handler refreshes the graph
 * range and the magnitude and phase point lists for the total equation. If a single frequency is
 * entered, it also evaluates the complex result there and derives its magnitude, real part,
 * imaginary part and phase in degrees.
 */
package com.pelriren.easyrlc

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pelriren.easyrlc.MainActivity.Component
import com.pelriren.easyrlc.MainActivity.Point
import com.tecacet.komplex.Complex
import kotlin.math.atan
import kotlin.math.sqrt

internal class MainActivityOnCreateLambda(private val activity: MainActivity) {

    fun onRResistorAdd(context: Context, activity: MainActivity, components: SnapshotStateMap<String, Component>, rSpawnText: MutableState<String>) {
        // The text goes to the activity unparsed; only the empty case is rejected here.
        if(rSpawnText.value != "")
            activity.add_resistor_to_components(components, rSpawnText.value)
        else
            Toast.makeText(context, "Chose value!",Toast.LENGTH_SHORT).show()
    }

    fun onLInductorAdd(context: Context, activity: MainActivity, components: SnapshotStateMap<String, Component>, lSpawnText: MutableState<String>) {
        if(lSpawnText.value != "")
            activity.add_inductor_to_components(components, lSpawnText.value)
        else
            Toast.makeText(context, "Chose value!",Toast.LENGTH_SHORT).show()
    }

    fun onCCapacitorAdd(context: Context, activity: MainActivity, components: SnapshotStateMap<String, Component>, cSpawnText: MutableState<String>) {
        if(cSpawnText.value != "")
            activity.add_capacitor_to_components(components, cSpawnText.value)
        else
            Toast.makeText(context, "Chose value!",Toast.LENGTH_SHORT).show()
    }

    fun onWireAdd(activity: MainActivity, components: SnapshotStateMap<String, Component>) {
        activity.add_wire_to_components(components)
    }

    fun onRemoveAllComponents(activity: MainActivity, components: SnapshotStateMap<String, Component>) {
        // Every component goes, the terminals too: the Content adds them back.
        components.clear()
    }

    fun onFrequencyChanged(frequencyFrom: MutableState<String>, frequencyTo: MutableState<String>, graphFrom: MutableState<Double?>, graphTo: MutableState<Double?>, activity: MainActivity, totalEquation: MutableState<String>, absGraphData: MutableState<List<Point>>, phaseGraphData: MutableState<List<Point>>, resultFromEqactCalc: MutableState<Complex>, zAmount: MutableState<Double>, zReal: MutableState<Double>, zImaginary: MutableState<Double>, zPhase: MutableState<Double>, frequencyTextfieldText: MutableState<String>) {
        if(frequencyFrom.value != "" && frequencyTo.value != "") {
            graphFrom.value = frequencyFrom.value.toDouble()
            graphTo.value = frequencyTo.value.toDouble()
        }

        // Both graph bounds must already hold values, because the !! throws when either is still
        // null.
        val initial_graph_data = activity.getvalues_for_initial_graph(totalEquation.value, graphFrom.value!!, graphTo.value!!)

        // The first list of the returned pair feeds the magnitude graph and the second feeds the
        // phase graph.
        absGraphData.value = initial_graph_data.first
        phaseGraphData.value = initial_graph_data.second

        if(frequencyTextfieldText.value != ""){
            resultFromEqactCalc.value = activity.calculate_value(totalEquation.value, frequencyTextfieldText.value.toDouble())
            // The magnitude is sqrt(re²+im²), so 3+4i gives 5.
            zAmount.value = sqrt(resultFromEqactCalc.value.real * resultFromEqactCalc.value.real + resultFromEqactCalc.value.img * resultFromEqactCalc.value.img)

            // At a magnitude of 0.01 or less, the magnitude, real part and imaginary part are all
            // left unrounded.
            if(zAmount.value > 0.01) {
                zAmount.value = roundToNSignificantDigits(zAmount.value, activity.round_to_decilal_places)
                zReal.value = roundToNSignificantDigits(resultFromEqactCalc.value.real, activity.round_to_decilal_places)
                zImaginary.value = roundToNSignificantDigits(resultFromEqactCalc.value.img, activity.round_to_decilal_places)
            }else{
                zReal.value = resultFromEqactCalc.value.real
                zImaginary.value = resultFromEqactCalc.value.img
            }

            //calculate phase depending on the actual value
            //cant divide by zero nor should we attempt to calculate atan of it
            if(resultFromEqactCalc.value.real != 0.0)
                // atan gives only -90 to 90 degrees, so re=1, im=1 gives 45, and re=-1, im=1 gives
                // -45.
                zPhase.value = 180 * (atan(resultFromEqactCalc.value.img/resultFromEqactCalc.value.real) / Math.PI)
            else
            {
                //if both real and img are zeros, we are super scuffed,
                if(resultFromEqactCalc.value.img == 0.0)
                    zPhase.value = 0.0
                //otherwise we have + or minus infinity
                else if(resultFromEqactCalc.value.img < 0.0)
                    zPhase.value = -90.0
                else
                    zPhase.value = 90.0
            }

            // The phase is rounded whatever the magnitude is.
            zPhase.value = roundToNSignificantDigits(zPhase.value, activity.round_to_decilal_places)

        }
    }

}
