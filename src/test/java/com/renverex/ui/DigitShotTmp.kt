package com.renverex.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.renverex.TestBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DigitShotTmp {
    @Test
    fun shots() {
        TestBackend.start()
        TestBackend.loggedInUser("Ravi", "pass1234")
        for (cls in listOf(GamePlayActivity::class.java, SingleDigitActivity::class.java, SingleDigitBulkActivity::class.java, JodiActivity::class.java, JodiBulkActivity::class.java, GroupJodiActivity::class.java)) {
            val i = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("game_name", "SRIDEVI").putExtra("gtype", 1)
            val a: Activity = Robolectric.buildActivity(cls, i).setup().get()
            for (k in 0 until 20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            val v = a.window.decorView
            v.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
            v.layout(0, 0, 1080, 1920)
            val b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(b))
            FileOutputStream("/tmp/digits_shot/${cls.simpleName}.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
