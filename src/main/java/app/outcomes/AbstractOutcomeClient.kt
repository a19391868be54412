/*
 * Base class for OutcomeService implementations that keeps the l3_2 client passed at construction.
 */
package app.outcomes

import com.onesignal.l3_2

abstract class AbstractOutcomeName(val client: l3_2) : OutcomeService
