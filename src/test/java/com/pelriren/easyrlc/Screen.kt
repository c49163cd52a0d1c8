package com.pelriren.easyrlc

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

// MainActivity as Android starts it, its content shown by the test rule.
fun ComposeContentTestRule.start() =
    setContent(Robolectric.buildActivity(MainActivity::class.java).setup().get().content!!)

fun ComposeContentTestRule.click(text: String) {
    onNodeWithText(text).performClick()
    waitForIdle()
}

fun ComposeContentTestRule.type(field: String, value: String) = onNodeWithText(field).performTextInput(value)

fun ComposeContentTestRule.add(button: String, field: String, value: String) {
    type(field, value)
    click(button)
}

fun center(rule: ComposeContentTestRule, description: String) =
    rule.onNodeWithContentDescription(description).fetchSemanticsNode().boundsInRoot.center

// Drags the image so that it ends at the target's place; the first touch slop of a drag does not move it.
fun ComposeContentTestRule.drag(description: String, target: Offset) {
    val distance = target - center(this, description)
    onNodeWithContentDescription(description).performTouchInput {
        swipe(center, center + distance + distance / distance.getDistance() * viewConfiguration.touchSlop)
    }
    waitForIdle()
}

fun ComposeContentTestRule.connect(description: String, target: String) = drag(description, center(this, target))

fun toast(): String? = ShadowToast.getTextOfLatestToast()
