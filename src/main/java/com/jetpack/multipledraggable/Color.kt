package com.jetpack.multipledraggable

import androidx.compose.ui.graphics.Color

//Material purple 500, the colour of the input row
val purple500 = Color(0xFF9C27B0)
