/*
 * A promise that settles once, resolved with a T or rejected with a K, and passes the result to
 * queued callbacks. The executor runs synchronously in the constructor and receives two settle
 * functions. While PENDING, success, error and finally_ queue their callback; once the matching
 * outcome is known, they run it at once. Each settle path checks the status, then the optional
 * lifecycle owner, then stores the result and drains its lists.
 */
package com.example.tanhuos.api

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class Promise<T, K>(executor: ((onResolve: (T) -> Unit, onReject: (K) -> Unit) -> Unit)) {

    private var value: T? = null
    private var rejectValue: K? = null
    private var status: PromiseStatus = PromiseStatus.PENDING
    private var successCallBack: ArrayList<(T) -> Unit> = ArrayList()
    private var errorCallBack: ArrayList<(K) -> Unit> = ArrayList()
    private var finallyCallBack: ArrayList<(T?) -> Unit> = ArrayList()
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * The executor runs here, before setLifecycle or any registration can happen, so a synchronous
     * settle finds empty lists and later registrations run immediately.
     */
    init {
        executor({ v ->
            if(status !== PromiseStatus.PENDING) {
                return@executor;
            };

            // Once the owner is destroyed, every queued callback is dropped and status stays
            // PENDING, so nothing queued runs.
            lifecycleOwner?.also {
                if(it.lifecycle.currentState === Lifecycle.State.DESTROYED) {
                    successCallBack.clear()
                    errorCallBack.clear()
                    finallyCallBack.clear()
                    return@executor
                }
            }
            // Status is set before callbacks run, so a success or finally_ registered from inside
            // a callback runs at once.
            status = PromiseStatus.RESOLVED;
            value = v;
            executeSuccess();
            executeFinally();
        }, { v ->
            if(status !== PromiseStatus.PENDING) {
                return@executor;
            };

            lifecycleOwner?.also {
                if(it.lifecycle.currentState === Lifecycle.State.DESTROYED) {
                    successCallBack.clear()
                    errorCallBack.clear()
                    finallyCallBack.clear()
                    return@executor
                }
            }
            rejectValue = v;
            executeError();
            // Error callbacks run while status is still PENDING; REJECTED is set only afterwards.
            status = PromiseStatus.REJECTED;
            executeFinally();
        });
    }

    companion object {
        /**
         * Both factories settle during construction, so any callback attached later fires
         * synchronously.
         */
        fun <T, K> resolve(value: T): Promise<T, K> {
            return Promise({ onResolve, _ ->
                onResolve(value);
            });
        }
        fun <T, K> reject(value: K): Promise<T, K> {
            return Promise({ _, onReject ->
                onReject(value);
            });
        }
    }

    /**
     * The owner is checked only when settling, so it has effect only for an executor that settles
     * after this call.
     */
    fun setLifecycle(lifecycleOwner: LifecycleOwner): Promise<T, K> {
        this.lifecycleOwner = lifecycleOwner;
        return this;
    }

    fun success(successCallBack: (T) -> Unit): Promise<T, K> {
        if(this.status === PromiseStatus.PENDING) {
            this.successCallBack.add(successCallBack);
        } else if(this.status === PromiseStatus.RESOLVED) {
            // A resolved null is skipped: success callbacks never see it, while finally_ still
            // receives null.
            value?.also {
                successCallBack(it);
            }
        };

        return this;
    }

    fun error(errorCallBack: (K) -> Unit): Promise<T, K> {
        if(status === PromiseStatus.PENDING) {
            this.errorCallBack.add(errorCallBack);
        } else if(status === PromiseStatus.REJECTED) {
            rejectValue?.also {
                errorCallBack(it);
            }
        };

        return this;
    }

    private fun executeSuccess() {
        successCallBack.forEach { value?.also { result -> it(result) }};
        successCallBack.clear();
    }

    private fun executeError() {
        errorCallBack.forEach { rejectValue?.also { reason -> it(reason) }};
        errorCallBack.clear();
    }

    /**
     * Finally callbacks run on either outcome, with the resolved value or, after a rejection, null.
     */
    private fun executeFinally() {
        finallyCallBack.forEach { it(value) };
        finallyCallBack.clear();
    }

    fun finally_(finallyCallBack: (T?) -> Unit): Promise<T, K> {
        if(this.status !== PromiseStatus.PENDING) {
            finallyCallBack(value);
        } else {
            this.finallyCallBack.add(finallyCallBack)
        }

        return this;
    }
}
