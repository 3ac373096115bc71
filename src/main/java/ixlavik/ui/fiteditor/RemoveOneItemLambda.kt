/*
 * Wraps an amount-adding callback as a no-argument action that adds -1.
 */
package ixlavik.ui.fiteditor

private class RemoveOneItemLambda(
  val addAmount: (Int) -> Unit
) : () -> Unit {
  override fun invoke() {
    addAmount(-1)
  }
}
