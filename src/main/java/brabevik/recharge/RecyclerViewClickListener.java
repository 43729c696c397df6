package brabevik.recharge;

import brabevik.recharge.model.BankListData;

/**
 * Click event listener for the recycler view.
 */

public interface RecyclerViewClickListener {
    /**
     * Receives the bank entry of the tapped row, taken from the adapter's current list.
     */
    public void recyclerViewListClicked(BankListData names);
}
