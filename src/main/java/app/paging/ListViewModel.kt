/*
 * Base view model for paged lists: subclasses load a page in fetch, start over in reload, and
 * publish results through the LiveData fields, which PagedAdapter observes. data carries new items
 * and reset a replacement list. loading and message report request state, and loadMoreEnd and
 * loadMoreCompleted report whether another page exists.
 */
package app.paging

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

@Suppress("PropertyName")
abstract class ListViewModel<T> : ViewModel() {

    val data: MutableLiveData<T> = MutableLiveData()
    val reset: MutableLiveData<T> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val message: MutableLiveData<String> = MutableLiveData()
    val loadMoreEnd: MutableLiveData<Boolean> = MutableLiveData()
    val loadMoreCompleted: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * PagedAdapter calls this through its load-more listener when the list reaches its end.
     */
    abstract fun fetch()

    abstract fun reload()

    /**
     * Detaches the owner from data, reset, loading, message, loadMoreEnd and loadMoreCompleted.
     */
    open fun removeObservers(owner: LifecycleOwner) {
        data.removeObservers(owner)
        reset.removeObservers(owner)
        loading.removeObservers(owner)
        message.removeObservers(owner)
        loadMoreEnd.removeObservers(owner)
        loadMoreCompleted.removeObservers(owner)
    }
}
