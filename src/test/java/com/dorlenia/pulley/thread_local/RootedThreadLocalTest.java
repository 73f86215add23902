/*
 * Checks that RootedThreadLocal, driven through clojure.core functions, keeps a separate value per
 * thread, starting from its root.
 */
package com.dorlenia.pulley.thread_local;

import static org.junit.Assert.assertEquals;

import clojure.java.api.Clojure;
import clojure.lang.ArraySeq;
import clojure.lang.IFn;
import org.junit.Test;

// Calls the class through clojure.core, as Clojure code does.
public class RootedThreadLocalTest {
	/**
	 * A fresh instance per test, so each test starts from root 1.
	 */
	private final RootedThreadLocal r = new RootedThreadLocal(1L);

	static IFn core(String fn) {
		return Clojure.var("clojure.core", fn);
	}

	static Object call(String fn, Object... args) {
		return core(fn).applyTo(ArraySeq.create(args));
	}

	@Test
	public void otherThreadsKeepTheRoot() {
		call("reset!", this.r, 5L);
		// The future derefs on another thread, which still sees root 1, not the 5 set here.
		assertEquals(1L, call("deref", call("future-call", call("partial", core("deref"), this.r))));
		assertEquals(5L, call("deref", this.r));
	}

	@Test
	public void resetReturnsTheNewValue() {
		assertEquals(7L, call("reset!", this.r, 7L));
		assertEquals(7L, call("deref", this.r));
	}

	@Test
	public void swapPassesArgumentsInOrder() {
		assertEquals(2L, call("swap!", this.r, core("inc")));
		// Extra arguments follow the current value: (- 2 3) gives -1.
		assertEquals(-1L, call("swap!", this.r, core("-"), 3L));
		assertEquals(Clojure.read("[-1 1 2]"), call("swap!", this.r, core("vector"), 1L, 2L));
		Object v = call("swap!", this.r, core("conj"), 'a', 'b', 'c');
		assertEquals(Clojure.read("[-1 1 2 \\a \\b \\c]"), v);
		assertEquals(v, call("deref", this.r));
	}

	@Test
	public void compareAndSetComparesByValue() {
		call("reset!", this.r, Clojure.read("[1 2]"));
		// A freshly read vector is a different object, so true shows comparison by value.
		assertEquals(true, call("compare-and-set!", this.r, Clojure.read("[1 2]"), 3L));
		// The value is now 3, so this fails.
		assertEquals(false, call("compare-and-set!", this.r, 1L, 4L));
		assertEquals(3L, call("deref", this.r));
	}
}
