/*
 * Shows four full-screen guide images in a ViewPager and mirrors the current page on the radio
 * buttons of radioGroup, matched by child index. The adapter adds each page's ImageView to the
 * container and removes it when it leaves, and returns the view itself as the page key. The enter
 * button appears only on the last page. Tapping it stores isFirst as false in Hawk and closes the
 * activity, while pressing back exits the whole app.
 */
package com.quarinor.fxmall.view.cpa

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import com.blankj.utilcode.util.AppUtils
import com.orhanobut.hawk.Hawk
import com.quarinor.fxmall.R
import kotlinx.android.synthetic.main.activity_guid.*

class GuideActivity : AppCompatActivity() {

    // Filled once in setupGuidePages; its size decides which position counts as the last page.
    private lateinit var guidePages: ArrayList<ImageView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guid)

        setupGuidePages()
    }

    private fun setupGuidePages() {
        val imageView1 = ImageView(this)
        imageView1.setBackgroundResource(R.mipmap.guid1)
        val imageView2 = ImageView(this)
        imageView2.setBackgroundResource(R.mipmap.guid2)
        val imageView3 = ImageView(this)
        imageView3.setBackgroundResource(R.mipmap.guid3)
        val imageView4 = ImageView(this)
        imageView4.setBackgroundResource(R.mipmap.guid4)

        guidePages = ArrayList<ImageView>()
        guidePages.add(imageView1)
        guidePages.add(imageView2)
        guidePages.add(imageView3)
        guidePages.add(imageView4)

        // Pager positions 0 to 3 map to these list indices and to radioGroup's children in the
        // same order.
        view_pager.adapter = GuidePagerAdapter(guidePages)
        view_pager.addOnPageChangeListener(PageChangeListener())

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default finish, the whole app is closed instead of returning to an earlier
        // screen.
        AppUtils.exitApp()
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Child index equals page index, e.g. swiping to position 2 checks the third radio
            // button.
            val rbtn = radioGroup.getChildAt(position) as RadioButton
            rbtn.isChecked = true
            // With four pages only position 3 shows the button; every other page hides it again.
            if (position == guidePages.size - 1) {
                btn_enter.visibility = View.VISIBLE
                // Setting the listener again on each visit to the last page replaces the earlier
                // one.
                btn_enter.setOnClickListener {
                    //保存为false，下次在应用中不需要再进入该Activity
                    Hawk.put("isFirst", false)
                    finish()
                }
            } else {
                btn_enter.visibility = View.GONE
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    private class GuidePagerAdapter(private val images: ArrayList<ImageView>) : PagerAdapter() {

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // This holds because instantiateItem returns the page's view as its key.
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(images[position])
            return images[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
