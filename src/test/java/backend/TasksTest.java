package backend;

import static com.zennono.hula.core.api2.Calls.call;
import static com.zennono.hula.core.api2.Calls.logIn;
import static com.zennono.hula.core.api2.Calls.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.JobsTest;
import com.zennono.hula.core.TestApp;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.Calls;
import com.zennono.hula.core.data.GetDailyQuestListRespData;
import com.zennono.hula.core.data.GetTaskRewardRespData;
import com.zennono.hula.core.data.GetUserSignInfoRespData;
import com.zennono.hula.core.data.SignInRespData;
import com.zennono.hula.core.data.SignInfoData;
import com.zennono.hula.core.data.UserQuestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The daily sign-in and quests through the app's own API, as SignBonusActivity, TaskListActivity
 * and TaskTrigger send them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TasksTest extends JobsTest {

    @Test
    public void signInIsTakenOnceADayAndTheSecondRefused() {
        // Each test logs in its own user, so sign-ins and quests from other tests do not affect
        // it.
        logIn(Calls.user(server, "Ann"));
        SignInRespData first = (SignInRespData) call(r -> API.userApi(r, API.USER_SIGN_IN, params()));
        assertTrue(first.isResult());
        assertEquals(100, first.getGold());

        SignInRespData second = (SignInRespData) call(r -> API.userApi(r, API.USER_SIGN_IN, params()));
        assertFalse(second.isResult());
        // The refused second sign-in pays nothing: the balance stays at the first one's 100.
        assertEquals(100, Calls.currency().getGold());
        SignInfoData info = ((GetUserSignInfoRespData) call(r -> API.userApi(r, API.GET_USER_SIGN_INFO, params())))
                .getData();
        assertTrue(info.isCheckIn());
        // Only the accepted sign-in is counted.
        assertEquals(1, info.getCount());
    }

    @Test
    public void aQuestCompletesFromTheAppsEventsAndPaysItsRewardOnce() {
        logIn(Calls.user(server, "Bob"));
        // Before any event, quest 1 has no reward to claim.
        assertFalse(reward(1).isResult());
        // TaskTrigger.onAddFriendOK, a friend added
        assertTrue(call(r -> API.userApi(r, API.USER_TASK_EVENT, params("type", 4, "subclass", 17, "count", 1)))
                .isSuccess());
        // One friend-added event moves quest 1 to state 3 and leaves quest 2 at 2.
        assertEquals(3, quest(1).getState());
        assertEquals(2, quest(2).getState());

        GetTaskRewardRespData reward = reward(1);
        assertTrue(reward.isResult());
        assertEquals(50, reward.getGold());
        // Paying the reward moves the quest on from 3 to 4, so a second claim is refused.
        assertEquals(4, quest(1).getState());
        assertFalse(reward(1).isResult());
        // The balance holds one reward of 50, not two.
        assertEquals(50, Calls.currency().getGold());
    }

    private static GetTaskRewardRespData reward(int qid) {
        return (GetTaskRewardRespData) call(r -> API.userApi(r, API.GET_TASK_REWARD, params("qid", qid)));
    }

    /**
     * Fetches the whole daily list on every call, so each check sees the server's current state. A
     * missing quest fails the test with its id.
     */
    private static UserQuestData quest(int qid) {
        GetDailyQuestListRespData list = (GetDailyQuestListRespData) call(r -> API.userApi(r, API.GET_DAILY_TASK_LIST,
                params("type", 1, "subclass", 1)));
        for (UserQuestData quest : list.getList()) {
            if (quest.getQid() == qid) {
                return quest;
            }
        }
        throw new AssertionError("no quest " + qid);
    }
}
