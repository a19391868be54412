/*
 * Supplies data binding with the ImageLoader object from getDataBindingUtils.
 */
package com.code.app.view.binding

import androidx.databinding.DataBindingComponent
import app.ui.ImageLoader

class DefaultDataBindingComponent : DataBindingComponent {

    override fun getDataBindingUtils(): ImageLoader {
        return ImageLoader
    }
}
