// Part of the backend stand-in (the app's servers can't be had): a user's gold and diamonds, as
// prices and rewards name them (type 1 gold, type 2 diamonds).
package backend;

import org.json.JSONObject;

final class Wallet {

    static final int GOLD = 1;
    static final int DIAMOND = 2;

    private Wallet() {
    }

    /** Takes the amount if the account holds it; false (and nothing taken) otherwise. */
    static boolean pay(Account account, int type, int amount) {
        if (amount < 0 || type != GOLD && type != DIAMOND && amount > 0) {
            return false;
        }
        if (type == GOLD) {
            if (account.gold < amount) {
                return false;
            }
            account.gold -= amount;
        } else if (type == DIAMOND) {
            if (account.diamond < amount) {
                return false;
            }
            account.diamond -= amount;
        }
        return true;
    }

    /** Pays a price of the form {"type", "count"} times n. */
    static boolean pay(Account account, JSONObject price, int n) {
        return pay(account, price.optInt("type"), price.optInt("count") * n);
    }

    static void earn(Account account, int type, int amount) {
        if (type == GOLD) {
            account.gold += amount;
        } else if (type == DIAMOND) {
            account.diamond += amount;
        }
    }

    /** The balances after a payment, as the replies that carry them name them. */
    static Reply balances(Reply reply, Account account) {
        return reply.put("gold", account.gold).put("diamond", account.diamond);
    }
}
