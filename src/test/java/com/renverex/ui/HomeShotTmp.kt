package com.renverex.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.renverex.TestBackend
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeShotTmp {
    @Test
    fun shot() {
        TestBackend.start()
        TestBackend.loggedInUser("Asha", "pass1234")
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }
        fun snap(file: String) {
            val root = a.window.decorView
            val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        snap("/tmp/home.png")
        a.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START)
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        snap("/tmp/drawer.png")
    }
}
