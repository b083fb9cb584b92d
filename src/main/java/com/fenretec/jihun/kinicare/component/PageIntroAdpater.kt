/*
 * Supplies ViewPager pages, one per drawable name in arrListImgName, each inflated from
 * layout_view_page with the named drawable shown in its img_explain ImageView. instantiateItem
 * adds the inflated view to the container and returns that same view as the page key, which
 * isViewFromObject compares against and destroyItem removes.
 */
package com.fenretec.jihun.kinicare.component

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.fenretec.jihun.kinicare.R

class PageIntroAdpater(private val mContext:Context, private val arrListImgName:ArrayList<String>) : PagerAdapter() {
    // View pager 구성시에만 필요한 함수들...
    override fun getCount(): Int {
        return arrListImgName.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj as View
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view = LayoutInflater.from(container.context).inflate(R.layout.layout_view_page, container, false)

        var imgName = arrListImgName[position]
        // getIdentifier looks the name up at run time among this package's drawables and returns 0
        // when no drawable has that name.
        var resId = mContext.resources.getIdentifier(imgName, "drawable", mContext.packageName)

        val imgView: ImageView = view.findViewById(R.id.img_explain) as ImageView
        imgView.setImageResource(resId)
        container.addView(view)
        return view
    }
}
