/*
 * Holds an integer order and nothing else.
 */
package common

class SortableItem(val order: Int)
