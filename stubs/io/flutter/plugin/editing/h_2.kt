/*
 * Stand-in for the Flutter engine's serializable pool storage type that pool.ObjectPool accepts.
 */
package io.flutter.plugin.editing

import java.io.Serializable

open class h_2 : Serializable
