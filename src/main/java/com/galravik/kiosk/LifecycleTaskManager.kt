/*
 * Keeps a map from task id to a coroutine Job launched in the given scope, so each id has at most
 * one recorded delayed or repeating action. Scheduling first cancels any job under the same id,
 * then launches the new one and records it. As a lifecycle observer, it cancels and forgets every
 * recorded job on stop and on destroy, so callers must schedule again after a later start.
 */
package com.galravik.kiosk

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 生命周期安全的任务管理器
 * 自动管理协程 Job，在 Activity 停止或销毁时取消所有任务
 */
class LifecycleTaskManager(
    private val scope: CoroutineScope
) : DefaultLifecycleObserver {
    
    companion object {
        private const val TAG = "LifecycleTaskManager"
    }
    
    /**
     * Entries stay after a job ends on its own and leave only through cancelTask, cancelAllTasks
     * or replacement, which is why isTaskRunning checks the job rather than the key.
     */
    private val tasks = mutableMapOf<String, Job>()
    /**
     * Set true in onStart and false in onStop; the coroutine bodies read the coroutine's own
     * isActive, not this field.
     */
    private var isActive = false
    
    /**
     * 调度延迟任务
     * @param taskId 任务唯一标识
     * @param delayMs 延迟时间（毫秒）
     * @param dispatcher 协程调度器
     * @param action 要执行的任务
     */
    fun scheduleDelayedTask(
        taskId: String,
        delayMs: Long,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        action: suspend () -> Unit
    ) {
        // 取消已存在的同名任务
        cancelTask(taskId)
        
        val job = scope.launch(dispatcher) {
            // If the job is cancelled while waiting, delay throws, so a cancelled task never
            // reaches the action.
            delay(delayMs)
            // 检查的是协程自身的 isActive
            if (isActive) {
                try {
                    action()
                } catch (e: CancellationException) {
                    // 取消需继续向上传递
                    throw e
                } catch (e: Exception) {
                    // Other exceptions are logged and swallowed, so a failing action ends in a log
                    // entry rather than escaping the coroutine.
                    android.util.Log.e(TAG, "Task $taskId error: ${e.message}")
                }
            }
        }
        
        tasks[taskId] = job
        android.util.Log.d(TAG, "Scheduled delayed task: $taskId (delay: ${delayMs}ms)")
    }
    
    /**
     * 调度周期性任务
     * @param taskId 任务唯一标识
     * @param intervalMs 执行间隔（毫秒）
     * @param initialDelayMs 初始延迟（毫秒）
     * @param dispatcher 协程调度器
     * @param action 要执行的任务
     */
    fun schedulePeriodicTask(
        taskId: String,
        intervalMs: Long,
        initialDelayMs: Long = 0L,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        action: suspend () -> Unit
    ) {
        cancelTask(taskId)
        
        val job = scope.launch(dispatcher) {
            // A zero or negative value skips the wait, so the first run starts as soon as the
            // dispatcher runs the job.
            if (initialDelayMs > 0) {
                delay(initialDelayMs)
            }
            
            // 检查的是协程自身的 isActive
            while (isActive) {
                try {
                    action()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "Task $taskId error: ${e.message}")
                }
                // The wait follows the action, so runs start about interval plus action time
                // apart: intervalMs 1000 and a 200 ms action give starts about 1200 ms apart.
                delay(intervalMs)
            }
        }
        
        tasks[taskId] = job
        android.util.Log.d(TAG, "Scheduled task: $taskId (interval: ${intervalMs}ms)")
    }
    
    /**
     * 取消指定任务
     */
    fun cancelTask(taskId: String) {
        // Unknown ids do nothing; cancellation takes effect at the job's next suspension, such as
        // a delay.
        tasks[taskId]?.let {
            it.cancel()
            tasks.remove(taskId)
            android.util.Log.d(TAG, "Cancelled task: $taskId")
        }
    }
    
    /**
     * 取消所有任务
     */
    fun cancelAllTasks() {
        tasks.forEach { (id, job) ->
            job.cancel()
            android.util.Log.d(TAG, "Cancelled task: $id")
        }
        // The map is cleared after the loop rather than changed inside it while iterating.
        tasks.clear()
    }
    
    /**
     * 检查任务是否正在运行
     */
    fun isTaskRunning(taskId: String): Boolean {
        // Returns false for unknown ids and for jobs that have finished or been cancelled, even if
        // still listed.
        return tasks[taskId]?.isActive == true
    }
    
    // ========== Lifecycle Callbacks ==========
    
    override fun onStart(owner: LifecycleOwner) {
        android.util.Log.d(TAG, "onStart - resuming tasks")
        // Only the flag changes; tasks cancelled in onStop are not restarted.
        isActive = true
    }
    
    override fun onStop(owner: LifecycleOwner) {
        android.util.Log.d(TAG, "onStop - pausing tasks")
        isActive = false
        cancelAllTasks()
    }
    
    override fun onDestroy(owner: LifecycleOwner) {
        android.util.Log.d(TAG, "onDestroy - cleaning up")
        // After a preceding onStop the map is already empty, so this only logs.
        cancelAllTasks()
    }
}
