/*
 * Wraps a caller-supplied ArrayList so several threads can share it. Every overridden List method
 * takes a read-write lock and forwards to the wrapped list: queries use the shared read lock and
 * changes use the exclusive write lock. Methods that hand out a view (iterator, listIterator,
 * spliterator, subList) copy the wrapped list while holding the read lock and return a view of
 * that copy, so callers walk it after the lock is released and later writes never reach them.
 * forEach builds on iterator, so its action runs without any lock held.
 */
package org.sytenia.android.compat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class HardwareList extends ArrayList {

	/**
	 * Holds the constructor's reference as is, not a copy; all guarded access goes through it, so
	 * code that still holds that reference and writes to it directly is not covered by the lock.
	 */
	private final ArrayList list;
	/**
	 * Many readers may hold the read lock at once; the write lock excludes readers and other
	 * writers. Each method unlocks in finally, so an exception such as an out-of-range index still
	 * releases it.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public HardwareList (ArrayList list) {
		this.list = list;
	}

	public void add (int index, Object hw) {
		this.lock.writeLock().lock();
		try {
			this.list.add(index, hw);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean add (Object hw) {
		this.lock.writeLock().lock();
		try {
			return this.list.add(hw);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean addAll (int index, Collection hws) {
		this.lock.writeLock().lock();
		try {
			return this.list.addAll(index, hws);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean addAll (Collection hws) {
		this.lock.writeLock().lock();
		try {
			return this.list.addAll(hws);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public void clear () {
		this.lock.writeLock().lock();
		try {
			this.list.clear();
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean contains (Object hw) {
		this.lock.readLock().lock();
		try {
			return this.list.contains(hw);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public boolean containsAll (Collection hws) {
		this.lock.readLock().lock();
		try {
			return this.list.containsAll(hws);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public boolean equals (Object hws) {
		this.lock.readLock().lock();
		try {
			return this.list.equals(hws);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	// runs over a snapshot copy of the wrapped list, as iterator does
	public void forEach (Consumer action) {
		// Walking a snapshot means the action may add or remove elements of this list:
		// ReentrantReadWriteLock cannot upgrade a held read lock to the write lock, so doing this
		// under the read lock would block forever.
		Iterator it = this.iterator();
		while (it.hasNext()) {
			action.accept(it.next());
		}
	}

	public Object get (int index) {
		this.lock.readLock().lock();
		try {
			return this.list.get(index);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public int hashCode () {
		this.lock.readLock().lock();
		try {
			return this.list.hashCode();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public int indexOf (Object hw) {
		this.lock.readLock().lock();
		try {
			return this.list.indexOf(hw);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public boolean isEmpty () {
		this.lock.readLock().lock();
		try {
			return this.list.isEmpty();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	// iterates over a snapshot copy of the wrapped list
	public Iterator iterator () {
		this.lock.readLock().lock();
		try {
			// Each call copies the whole list; e.g. a 3-element list is copied, then a writer that
			// adds a fourth element leaves this iterator still yielding 3 elements.
			return new ArrayList(this.list).iterator();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public int lastIndexOf (Object hw) {
		this.lock.readLock().lock();
		try {
			return this.list.lastIndexOf(hw);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public ListIterator listIterator () {
		this.lock.readLock().lock();
		try {
			return new ArrayList(this.list).listIterator();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public ListIterator listIterator (int index) {
		this.lock.readLock().lock();
		try {
			return new ArrayList(this.list).listIterator(index);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public Object remove (int index) {
		this.lock.writeLock().lock();
		try {
			return this.list.remove(index);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean remove (Object hw) {
		this.lock.writeLock().lock();
		try {
			return this.list.remove(hw);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean removeAll (Collection hws) {
		this.lock.writeLock().lock();
		try {
			return this.list.removeAll(hws);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean removeIf (Predicate filter) {
		this.lock.writeLock().lock();
		try {
			// The filter runs while the write lock is held, so any other thread touching this list
			// waits until every element has been tested.
			return this.list.removeIf(filter);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public void replaceAll (UnaryOperator operator) {
		this.lock.writeLock().lock();
		try {
			this.list.replaceAll(operator);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public boolean retainAll (Collection hws) {
		this.lock.writeLock().lock();
		try {
			return this.list.retainAll(hws);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public Object set (int index, Object hw) {
		this.lock.writeLock().lock();
		try {
			return this.list.set(index, hw);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	public int size () {
		this.lock.readLock().lock();
		try {
			return this.list.size();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public void sort (Comparator comparator) {
		this.lock.writeLock().lock();
		try {
			this.list.sort(comparator);
		}
		finally {
			this.lock.writeLock().unlock();
		}
	}

	// splits a snapshot copy of the wrapped list, as iterator does
	public Spliterator spliterator () {
		this.lock.readLock().lock();
		try {
			return new ArrayList(this.list).spliterator();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	// a snapshot copy of the range, as iterator gives
	public List subList (int start, int end) {
		this.lock.readLock().lock();
		try {
			// Unlike the usual List contract, writes to the returned list do not affect this one:
			// subList(1, 3) on [a, b, c, d] gives a new list [b, c], and setting its first element
			// leaves b in place here.
			return new ArrayList(this.list.subList(start, end));
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public Object[] toArray () {
		this.lock.readLock().lock();
		try {
			return this.list.toArray();
		}
		finally {
			this.lock.readLock().unlock();
		}
	}

	public Object[] toArray (Object[] array) {
		this.lock.readLock().lock();
		try {
			return this.list.toArray(array);
		}
		finally {
			this.lock.readLock().unlock();
		}
	}
}
