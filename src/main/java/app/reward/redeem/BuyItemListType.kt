/*
 * Gson type token that keeps the generic List<BuyItem> type for deserialization.
 */
package app.reward.redeem

import com.code.app.view.main.reward.model.BuyItem
import com.google.gson.reflect.TypeToken

class BuyItemListType : TypeToken<List<BuyItem>>()
