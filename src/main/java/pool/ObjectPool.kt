/*
 * Fixed-capacity stack of reusable objects: release pushes at index size, and acquire pops and
 * clears the top slot, so objects come back last-in-first-out.
 */
package pool

import io.flutter.plugin.editing.h_2
import java.io.Serializable

class ObjectPool {

  val items: Serializable
  var size = 0

  constructor(maxSize: Int) {
    if (maxSize <= 0) {
      throw IllegalArgumentException("The max pool size must be > 0")
    }
    this.items = arrayOfNulls<Any>(maxSize)
  }

  constructor(size: Int, items: Serializable) {
    this.size = size
    this.items = items
  }

  constructor(items: h_2, size: Int) {
    this.items = items
    this.size = size
  }

  fun acquire(): Any? =
    if (size > 0) {
      val finalPos = size - 1
      val pool = items as Array<Any?>
      val result = pool[finalPos] as Any
      pool[finalPos] = null
      size--
      result
    } else {
      null
    }

  fun release(instance: Any) {
    val pool = items as Array<Any?>
    // Only slots below size hold pooled objects.
    pool.forEachIndexed { index, item ->
      if (index >= size) return@forEachIndexed
      if (item === instance) throw IllegalStateException("Already in the pool!")
    }
    // When the pool is full the object is dropped: with capacity 2 holding A and B, releasing C
    // changes nothing, and acquire then returns B.
    if (size < pool.size) {
      pool[size] = instance
      size++
    }
  }
}
