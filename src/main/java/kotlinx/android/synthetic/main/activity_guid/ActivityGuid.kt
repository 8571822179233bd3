// What the Kotlin Android Extensions plugin generates for layout activity_guid; a Maven build lacks it.
package kotlinx.android.synthetic.main.activity_guid

import android.app.Activity
import android.support.v4.view.ViewPager
import android.widget.Button
import android.widget.RadioGroup
import com.quarinor.fxmall.R

/**
 * Each property calls findViewById on every read and caches nothing; reading one before the layout
 * is set fails, because the non-null Kotlin type rejects a null lookup.
 */
val Activity.view_pager: ViewPager get() = findViewById(R.id.view_pager)
val Activity.radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
val Activity.btn_enter: Button get() = findViewById(R.id.btn_enter)
