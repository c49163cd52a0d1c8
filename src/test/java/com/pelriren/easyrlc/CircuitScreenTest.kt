/*
 * Drives the whole MainActivity screen under Robolectric with the helpers start, click, type, add,
 * drag, connect and toast. It covers adding components from typed values, the Wire, Remove all,
 * Help and Calculator buttons, connecting ends by dragging them onto terminals or onto each other,
 * and deleting by dropping a component on the left edge. Results are read from text nodes, from
 * the "<id> first point" and "<id> body" descriptions of the draggable images, and from the latest
 * toast.
 */
package com.pelriren.easyrlc

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextClearance
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CircuitScreenTest {
    @get:Rule
    val rule = createComposeRule()

    // Also the README's start command: it writes the first screen to target/screen.png.
    @Test
    fun start() {
        rule.start()
        rule.onNodeWithText("R[Ω]:").assertExists()
        rule.onNodeWithContentDescription("P first point").assertExists()
        rule.onNodeWithContentDescription("M first point").assertExists()
        val png = Image.makeFromBitmap(rule.onRoot().captureToImage().asSkiaBitmap()).encodeToData(EncodedImageFormat.PNG)!!
        // The path is relative to the test's working directory, which must already hold a target
        // folder for writeBytes to succeed.
        File("target/screen.png").writeBytes(png.bytes)
    }

    @Test
    fun addsComponentsFromTypedValues() {
        rule.start()
        rule.click("R[Ω]:")
        assertEquals("Chose value!", toast())
        rule.type("Resistance [Ω]", "10")
        rule.type("Resistance [Ω]", "a")
        // The field is expected to end as 10.5: the letter is not kept, and of the dots in 10.5.
        // only the first stays.
        rule.add("R[Ω]:", "Resistance [Ω]", ".5.")
        rule.onNodeWithText("Resistance [Ω]").assert(hasText("10.5"))
        rule.add("L[H]:", "Inductance [H]", "0.001")
        rule.add("C[F]:", "Capacitance [F]", "0.000001")
        rule.onNodeWithContentDescription("R1 body").assertExists()
        rule.onNodeWithContentDescription("L2 body").assertExists()
        // One counter in add_component numbers every kind, so the ids run R1, L2, C3.
        rule.onNodeWithContentDescription("C3 body").assertExists()
    }

    @Test
    fun wireAndRemoveAll() {
        rule.start()
        rule.click("Wire")
        rule.onNodeWithContentDescription("W1 body").assertExists()
        rule.click("Remove all comp.")
        rule.onNodeWithContentDescription("W1 body").assertDoesNotExist()
        // Only P and M remain, since every component would add its own first point to this count.
        assertEquals(2, rule.onAllNodesWithContentDescription("first point", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun helpOpensAndGoesBack() {
        rule.start()
        rule.click("Help")
        rule.onNodeWithText("-To delete a component drag it to the left side of the screen.").assertExists()
        rule.click("Help")
        rule.onNodeWithText("R[Ω]:").assertExists()
    }

    @Test
    fun calculatorComputesTheThirdValue() {
        rule.start()
        rule.click("Calculator")
        rule.type("L [H]", "0.001")
        rule.click("Compute")
        assertEquals("Chose 2 out of 3 values. The last one will be calculated!", toast())
        rule.type("C [F]", "0.000001")
        rule.click("Compute")
        // 1/(2π·√(0.001·0.000001)) ≈ 5032.92 Hz.
        rule.onNodeWithText("f [Hz]").assertTextContains("5032.92", substring = true)
        rule.onNodeWithText("C [F]").performTextClearance()
        rule.click("Compute")
        // With L and f given, the cleared C is expected back as 0.000001, which a Double prints as
        // 1.0E-6.
        rule.onNodeWithText("C [F]").assertTextContains("1.0E-6")
    }

    @Test
    fun endsDraggedOntoTerminalsConnectAndMovingAwayDisconnects() {
        rule.start()
        rule.click("Show Graph")
        assertEquals("Add or connect components to BLUE and RED", toast())
        rule.add("R[Ω]:", "Resistance [Ω]", "10")
        rule.connect("R1 first point", "P first point")
        rule.connect("R1 second point", "M first point")
        rule.click("Show Graph")
        // A lone resistor has the same impedance at every frequency, so the chart's low and high
        // are equal.
        rule.onNodeWithText("Impedance [Ω]: 10.0 to 10.0").assertExists()
        rule.click("Show Graph")
        // Dragging the body moves both ends together, taking each out of reach of its terminal.
        rule.drag("R1 body", center(rule, "R1 body") + Offset(0f, 200f))
        rule.click("Show Graph")
        assertEquals("The components need to be connected to RED and BLUE!", toast())
    }

    @Test
    fun componentsDraggedEndToEndConnect() {
        rule.start()
        rule.add("R[Ω]:", "Resistance [Ω]", "10")
        // The field still holds 10, so this adds R2 with the same value.
        rule.click("R[Ω]:")
        rule.connect("R1 first point", "P first point")
        rule.connect("R2 second point", "M first point")
        rule.connect("R2 first point", "R1 second point")
        rule.click("Show Graph")
        // R1 and R2 in series: 10 + 10.
        rule.onNodeWithText("Impedance [Ω]: 20.0 to 20.0").assertExists()
    }

    @Test
    fun componentDraggedToTheLeftEdgeIsDeleted() {
        rule.start()
        rule.click("Wire")
        // The body's centre lies 15 dp right of the points' midpoint, so centring it at 5 px
        // leaves the midpoint under delete_at_x when the drag ends.
        rule.drag("W1 body", Offset(5f, center(rule, "W1 body").y))
        rule.onNodeWithContentDescription("W1 body").assertDoesNotExist()
    }
}
