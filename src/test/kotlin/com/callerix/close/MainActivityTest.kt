package com.callerix.close

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.callerix.close.android.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** El arranque: MainActivity abre en la pantalla de acceso. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val regla = createAndroidComposeRule<MainActivity>()

    @Test
    fun arrancaEnElAccesoConEntrarApagadoMientrasFalteUnCampo() {
        regla.onNodeWithText("Totopo").assertIsDisplayed()
        regla.onNodeWithText("Entrar").assertIsNotEnabled()
        regla.onNodeWithText("Usuario").performTextInput("ana")
        regla.onNodeWithText("Entrar").assertIsNotEnabled()
        regla.onNodeWithText("Clave").performTextInput("totopo123")
        regla.onNodeWithText("Entrar").assertIsEnabled()
    }
}
