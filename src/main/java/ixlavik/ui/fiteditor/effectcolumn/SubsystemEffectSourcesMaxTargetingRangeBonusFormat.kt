/*
 * Function object formatting a targeting range bonus as a signed distance via asDistance.
 */
package ixlavik.ui.fiteditor.effectcolumn

import eve.data.asDistance

internal object SubsystemEffectSourcesMaxTargetingRangeBonusFormat : (Double) -> String? {

  override fun invoke(value: Double): String? = value.asDistance(withSign = true)

}
