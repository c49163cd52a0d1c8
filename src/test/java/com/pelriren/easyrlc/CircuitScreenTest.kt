package com.pelriren.easyrlc

import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CircuitScreenTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun start() {
        rule.setContent(Robolectric.buildActivity(MainActivity::class.java).setup().get().content!!)
        rule.onNodeWithText("R[Ω]:").assertExists()
        rule.onNodeWithContentDescription("P first point").assertExists()
        rule.onNodeWithContentDescription("M first point").assertExists()
        val png = Image.makeFromBitmap(rule.onRoot().captureToImage().asSkiaBitmap()).encodeToData(EncodedImageFormat.PNG)!!
        File("target/screen.png").writeBytes(png.bytes)
    }
}
