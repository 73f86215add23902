/*
 * Gives Clojure code an atom-like reference whose value is kept per thread: each thread starts at
 * the root value given to the constructor, then reads and replaces only its own copy. Every swap
 * reads through deref, applies the function and stores the result through reset, with no retry
 * loop.
 */
package com.dorlenia.pulley.thread_local;

import clojure.lang.IAtom;
import clojure.lang.IDeref;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Util;

public class RootedThreadLocal extends ThreadLocal implements IDeref, IAtom {
	private final Object root_value;

	// Each thread starts out with the shared root value.
	@Override
	protected Object initialValue() {
		return this.root_value;
	}

	public RootedThreadLocal(Object root_value) {
		super();
		this.root_value = root_value;
	}

	public Object deref() {
		return get();
	}

	public Object swap(IFn fn) {
		return reset(fn.invoke(deref()));
	}

	public Object swap(IFn fn, Object arg) {
		return reset(fn.invoke(deref(), arg));
	}

	public Object swap(IFn fn, Object arg1, Object arg2) {
		return reset(fn.invoke(deref(), arg1, arg2));
	}

	public Object swap(IFn fn, Object arg1, Object arg2, ISeq args) {
		Object v = deref();
		// Consing in reverse builds the argument list (v arg1 arg2 args...).
		return reset(fn.applyTo(args.cons(arg2).cons(arg1).cons(v)));
	}

	public boolean compareAndSet(Object oldv, Object newv) {
		Object v = deref();
		// Util.equiv compares by value, not identity.
		if (Util.equiv(v, oldv)) {
			reset(newv);
			return true;
		} else
			return false;
	}

	public Object reset(Object value) {
		set(value);
		return value;
	}

}
