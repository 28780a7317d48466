/*
 * Base type of the collector slots that AbstractSharedFlow keeps in slots.
 */
package app.flow

abstract class AbstractSharedFlowSlot
