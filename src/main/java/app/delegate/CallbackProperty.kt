package app.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property that calls [onChange] each time a different value is set. */
class CallbackProperty<R, T>(private var value: T, private val onChange: () -> Unit) : ReadWriteProperty<R, T> {
    override fun getValue(thisRef: R, property: KProperty<*>): T = value

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        if (this.value == value) return
        this.value = value
        onChange()
    }
}
