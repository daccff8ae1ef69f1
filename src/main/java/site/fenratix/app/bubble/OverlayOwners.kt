package site.fenratix.app.bubble

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner

/**
 * ウィンドウ単位のライフサイクル所有者を手動で生成・破棄するヘルパー。
 *
 * 役割:
 * - lifecycle / viewModelStore / savedStateRegistry の Owner を自前供給する。
 * - [prepareSavedState] は SavedStateRegistry の attach + restore を先に済ませる。
 * - [toCreated]/[toStarted]/[toResumed]/[destroy] でライフサイクル状態を明示的に遷移させる。
 *
 * スレッド安全性:
 * - すべてのメソッドはメインスレッドから呼ぶこと（LifecycleRegistry の制約）。
 *
 * 設計上の注意:
 * - [destroy] の runCatching はイベント送出中の例外を飲み込む。
 */
class OverlayOwners : LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {
    private val registry = LifecycleRegistry(this)
    private val store = ViewModelStore()
    /**
     * performAttach requires this owner still INITIALIZED, and performRestore must run before
     * STARTED, so call prepareSavedState before toCreated.
     */
    private val controller = SavedStateRegistryController.create(this)
    private var savedStatePrepared = false

    override val lifecycle: Lifecycle get() = registry
    override val viewModelStore: ViewModelStore get() = store
    override val savedStateRegistry: SavedStateRegistry get() = controller.savedStateRegistry

    /**
     * attach と restore を実行する（restore は null）。
     * 二重呼び出し時は no-op。
     */
    fun prepareSavedState() {
        if (savedStatePrepared) return
        // The flag is set before attaching, so a repeat call returns early even if the first
        // attach threw.
        savedStatePrepared = true
        controller.performAttach()
        controller.performRestore(null)
    }

    fun toCreated() {
        // These guards make each call idempotent and keep a repeated or late call from moving the
        // state backwards.
        if (!registry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }
    }

    fun toStarted() {
        if (!registry.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }
    }

    fun toResumed() {
        if (!registry.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }
    }

    /**
     * PAUSE → STOP → DESTROY の順に、現在の状態から必要なイベントだけを送る。既に DESTROYED なら no-op。
     */
    fun destroy() {
        if (registry.currentState == Lifecycle.State.DESTROYED) return
        // The events go in this fixed order, each only if the state is still above its target,
        // and any exception they throw is swallowed, so destroy never fails for its caller.
        runCatching {
            if (registry.currentState.isAtLeast(Lifecycle.State.RESUMED)) registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            if (registry.currentState.isAtLeast(Lifecycle.State.STARTED)) registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
    }
}
