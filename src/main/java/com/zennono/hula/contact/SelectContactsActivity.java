/*
 * Lets the user pick contacts from the friend list. In single mode the tapped contact is returned
 * at once; otherwise picks collect as a row of avatars and are acted on according to the operation
 * extra: returned as a uid, turned into a new chat group through request 51, or added to group
 * mGroupId through request 52. ListAdapter builds a letter-grouped list from the friend database
 * and the user cache, and keeps placeholder rows for uids not yet cached until a reconnect lets
 * checkList fill them in. Typing filters that same list into SearchAdapter with the match
 * highlighted. Picks are held twice, in mResultList in tap order and in mStateList sorted by uid,
 * and every change must update both.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.data.FriendItem;
import com.zennono.hula.contact.data.ResultItem;
import com.zennono.hula.contact.data.SearchItem;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateGroupRespData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.AvatarCreator;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.Validator;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.RequestCode;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.ui.widgets.xview.MRecyclerView;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Implements HttpReceiver so onReceiveResult gets the replies to the msgApi calls made here, and
 * OnIndexChangeListener for the side letter bar.
 */
public class SelectContactsActivity extends BaseActivity implements HttpReceiver, SlideIndexBar.OnIndexChangeListener, OnClickListener {

  private TextView mEmptyView;
  private MRecyclerView mResultListView;
  private View mResultView;

  private View mSearchView, mSearchLineView;
  private EditText mSearchEditText;

  private View mContentView;
  private RecyclerView mContactListView;
  private TextView mSearchEmptyView;

  private RecyclerView mSearchListView;

  private ListAdapter mListAdapter;
  private SearchAdapter mSearchAdapter;
  private ResultAdapter mResultAdapter;

  /**
   * Uids picked on this screen, kept in ascending order because isSelected and removeState binary
   * search it; holds the same uids as mResultList.
   */
  private List<Integer> mStateList;
  /**
   * Picks in the order they were tapped; the avatar row renders this list and the double backspace
   * removes its last entry.
   */
  private ArrayList<ResultItem> mResultList;
  /**
   * Armed by a first delete key press on an empty search box so that a second press removes the
   * last pick; a new selection or new search text disarms it.
   */
  private boolean mDelete;

  private int mLightColor;

  private String mGroupId;
  /**
   * Chooses what the menu button does: 4 returns one uid or a new group id, 1 and 3 create a group
   * and open its chat, 2 adds members to mGroupId, and any other value just finishes with
   * RESULT_OK.
   */
  private int mOperation;
  /**
   * Uid left out of the friend list entirely; 0 hides nobody because uids below 1 are skipped
   * anyway.
   */
  private int mHidden;
  /**
   * Chat partner for operation 3; it is marked taken in getBundle and added back as a member in
   * doCreateGroup.
   */
  private int mUserId;

  /**
   * mSelectedList holds uids that start out taken; they are shown disabled and taps on them do
   * nothing. mMemberList is the final member list sent to the server and stored after a create.
   */
  private ArrayList<Integer> mSelectedList, mMemberList;
  private LinearLayoutManager mLayoutManager;

  /**
   * When true, a tap returns the tapped uid immediately and checkboxes are hidden.
   */
  private boolean mSingle;

  /**
   * Group row built before request 51 is sent and completed with the server's gid and icon when
   * the reply arrives.
   */
  private ChatGroup mGroup;

  /**
   * Gaining focus hides the no-result tip and tints the underline with the theme color; losing
   * focus returns it to the divider color.
   */
  View.OnFocusChangeListener onSearchFocusChangeListener = (view, b) -> {
    if (b) {
      showSearchEmptyTip(false);

      mSearchLineView.setBackgroundResource(R.color.colorTheme);
    } else {
      mSearchLineView.setBackgroundResource(R.color.colorDivider);
    }
  };

  /**
   * Reruns the search on every edit. A blank query closes search mode; otherwise results are
   * rebuilt from scratch and either listed or replaced by a no-result message that names the
   * query.
   */
  SimpleTextChangedListener onSearchTextChangedListener = new SimpleTextChangedListener() {
    @Override
    public void afterTextChanged(Editable editable) {
      String text = mSearchEditText.getText().toString().trim();
      if (StringUtils.isNullOrEmpty(text)) {
        mSearchAdapter.clearList();
        mSearchAdapter.notifyDataSetChanged();

        showSearchEmptyTip(false);
        showSearchView(false);

      } else {
        showSearchView(true);

        // Typing disarms a pending double-backspace removal.
        mDelete = false;

        mSearchAdapter.clearList();
        doSearchFriend(text);

        // doSearchFriend fills the adapter synchronously, so the count is final at this point.
        if (mSearchAdapter.getItemCount() > 0) {
          showSearchEmptyTip(false);
        } else {
          showSearchEmptyTip(true);
          setSearchEmptyText(text);
        }

        mSearchAdapter.notifyDataSetChanged();
        // The avatar row is redrawn so that a delete mask cleared by resetting mDelete disappears.
        mResultAdapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Order matters: views must exist before listeners are wired, and getBundle must run before
   * initData because building rows reads mOperation, mHidden and mSelectedList.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered for BroadcastEvent delivery; unregistered in onDestroy.
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_select_contacts_layout);

    initView();
    getBundle(savedInstanceState);

    initAdapter();

    initActionBar(true, R.string.select_contacts);
    createTextMenu(R.string.complete_text);

    showSearchView(false);

    showListEmptyTip();
    showSearchEmptyTip(false);

    // Loads the friend list from the database and may start a cache check for uncached friends.
    initData();
  }

  private void initView() {
    mEmptyView = findView(R.id.select_contacts_empty_tv);
    mResultView = findView(R.id.select_contacts_result_ll);
    mResultListView = findView(R.id.select_contacts_result_list_rv);

    mSearchEditText = findView(R.id.select_contacts_search_et);
    mSearchLineView = findView(R.id.select_contacts_search_line_view);

    mContentView = findView(R.id.select_contacts_content_fl);
    mContactListView = findView(R.id.select_contacts_list_rv);
    SlideIndexBar rightIndexBar = findView(R.id.select_contacts_index_bar);

    mSearchView = findView(R.id.select_contacts_search_ll);
    mSearchEmptyView = findView(R.id.select_contacts_search_empty_tv);
    mSearchListView = findView(R.id.select_contacts_search_list_rv);

    rightIndexBar.bind(findView(R.id.view_common_index_tip));
    rightIndexBar.setTextSize(ScreenUtils.dipToPx(this, 12));
    rightIndexBar.setTextColor(ContextCompat.getColor(this, R.color.colorMajor));
    rightIndexBar.setBackground2(ContextCompat.getColor(this, R.color.black_30));
    rightIndexBar.setOnIndexChangeListener(this);

    mSearchEditText.setOnFocusChangeListener(onSearchFocusChangeListener);
    mSearchEditText.addTextChangedListener(onSearchTextChangedListener);
    mSearchEmptyView.setOnClickListener(this);
    mSearchView.setOnClickListener(this);

    mLightColor = CompatUtils.getColor(this, R.color.colorLightText);

    // The avatar row may grow to the screen width minus 120dp; for example, a 720px-wide screen at
    // density 2 gives 720 - 240 = 480px.
    int maxWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dipToPx(this, 120);
    mResultListView.setMaxWidth(maxWidth);
  }

  /**
   * Reads the launch arguments from the intent on first start or from the saved state after
   * recreation, using the keys onSaveInstanceState writes. Both pick lists always start empty
   * here.
   */
  private void getBundle(Bundle savedInstanceState) {
    mResultList = new ArrayList<>();
    mStateList = new ArrayList<>();

    if (savedInstanceState == null) {

      mOperation = getIntent().getIntExtra("operation", 0);
      mHidden = getIntent().getIntExtra("hidden", 0);

      mSelectedList = getIntent().getIntegerArrayListExtra("selected_list");
      mGroupId = getIntent().getStringExtra("group_id");
      mUserId = getIntent().getIntExtra("uid", 0);
      mSingle = getIntent().getBooleanExtra("is_single", false);

    } else {

      mOperation = savedInstanceState.getInt("operation", 0);
      mHidden = savedInstanceState.getInt("hidden");

      mSelectedList = savedInstanceState.getIntegerArrayList("selected_list");
      mGroupId = savedInstanceState.getString("group_id");
      mUserId = savedInstanceState.getInt("uid", 0);
      mSingle = savedInstanceState.getBoolean("is_single", false);
    }

    // A missing extra gives null; an empty list keeps the later binary searches valid.
    if (mSelectedList == null) {
      mSelectedList = new ArrayList<>();
    }

    // For operation 3 the chat partner and the signed-in user are both marked taken, so they show
    // as disabled; doCreateGroup adds them to the member list itself.
    if (isSingleToGroup()) {
      mSelectedList.add(mUserId);
      mSelectedList.add(AppData.getUid());
    }

    // binarySearch on mSelectedList needs ascending order; for example, [42, 7] becomes [7, 42].
    Collections.sort(mSelectedList);
  }

  /**
   * Saves the launch arguments under the same keys getBundle reads back.
   */
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putInt("uid", mUserId);
    savedInstanceState.putString("group_id", mGroupId);
    savedInstanceState.putSerializable("selected_list", mSelectedList);
    savedInstanceState.putInt("operation", mOperation);
    savedInstanceState.putInt("hidden", mHidden);
    savedInstanceState.putBoolean("is_single", mSingle);

    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Sets up three lists: the vertical contact list, the vertical search results, and the
   * horizontal avatar row with 4dp spacing.
   */
  private void initAdapter() {
    mListAdapter = new ListAdapter();

    mContactListView.setHasFixedSize(true);
    mContactListView.setItemAnimator(new DefaultItemAnimator());

    mLayoutManager = new LinearLayoutManager(this);
    mContactListView.setLayoutManager(mLayoutManager);
    // Any scroll removes focus from the search box, and the focus listener then restores the
    // divider underline.
    mContactListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        mSearchEditText.clearFocus();
      }
    });
    mContactListView.setAdapter(mListAdapter);

    mSearchAdapter = new SearchAdapter();

    mSearchListView.setHasFixedSize(true);
    mSearchListView.setItemAnimator(new DefaultItemAnimator());
    mSearchListView.setLayoutManager(new LinearLayoutManager(this));
    mSearchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        mSearchEditText.clearFocus();
      }
    });
    mSearchListView.setAdapter(mSearchAdapter);

    mResultAdapter = new ResultAdapter();

    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    SpacingDecoration spacingDecoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 4), 0);
    mResultListView.addItemDecoration(spacingDecoration);
    mResultListView.setHasFixedSize(true);
    mResultListView.setItemAnimator(new DefaultItemAnimator());
    mResultListView.setLayoutManager(layoutManager);
    mResultListView.setAdapter(mResultAdapter);
  }

  public void initData() {
    mListAdapter.initData();
    mListAdapter.notifyDataSetChanged();
  }

  /**
   * Asks the user repository about the uids that had no cached user (mTempList); when the callback
   * reports true, the placeholder rows are filled in and the list is re-sorted.
   */
  void checkList() {
    Cache.getUserRepository().checkList(result -> {
      if (result) {
        mListAdapter.refreshList();
        mListAdapter.notifyDataSetChanged();
      }
    }, mListAdapter.mTempList);
  }

  /**
   * Hides the empty tip and shows the contact content and the avatar row.
   */
  private void showListEmptyTip() {
    mEmptyView.setVisibility(View.GONE);
    mContentView.setVisibility(View.VISIBLE);
    mResultView.setVisibility(View.VISIBLE);
  }

  /**
   * Search results and the full contact list share one area, and exactly one of them is visible.
   */
  private void showSearchView(boolean show) {
    if (show) {
      mSearchView.setVisibility(View.VISIBLE);
      mContactListView.setVisibility(View.GONE);
    } else {
      mSearchView.setVisibility(View.GONE);
      mContactListView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Swaps the no-result message with the result list.
   */
  private void showSearchEmptyTip(boolean show) {
    if (show) {
      mSearchEmptyView.setVisibility(View.VISIBLE);
      mSearchListView.setVisibility(View.GONE);
    } else {
      mSearchEmptyView.setVisibility(View.GONE);
      mSearchListView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 单聊升级为群聊
   */
  private boolean isSingleToGroup() {
    return mOperation == 3;
  }

  /**
   * Operations 1 and 4 put a header row at the top of the contact list that opens the chat-group
   * picker.
   */
  private boolean isAddHeader() {
    return this.mOperation == 1 ||
            this.mOperation == 4;
  }

  /**
   * True only for uids picked on this screen; uids preset in mSelectedList are not in mStateList.
   * Relies on mStateList being sorted.
   */
  private boolean isSelected(int uid) {
    int index = GenericUtils.binarySearch(mStateList, uid);
    return (index >= 0);
  }

  /**
   * Removes the pick at a position in the avatar row and its uid from mStateList. It then redraws
   * both lists so the checkbox clears, and updates the menu. The index must be valid.
   */
  private void removeResult(int index) {
    ResultItem item = mResultList.get(index);

    mResultList.remove(index);

    removeState(item.getUid());

    mResultAdapter.notifyDataSetChanged();
    mListAdapter.notifyDataSetChanged();

    checkMenuEnable();
  }

  /**
   * Does nothing when the uid is not picked.
   */
  private void removeState(int uid) {
    int index = GenericUtils.binarySearch(mStateList, uid);
    if (index >= 0) {
      mStateList.remove(index);
    }
  }

  /**
   * The complete menu is visible only while at least one contact is picked.
   */
  private void checkMenuEnable() {
    setMenuVisible(mResultList.size() > 0);
  }

  /**
   * Toggles a uid. A picked uid is removed from mResultList by linear search, since that list is
   * in tap order, and from mStateList; otherwise a new ResultItem is appended and the uid is
   * inserted into mStateList. Both lists keep the same size.
   */
  private void setSelected(int uid, String avatarUrl) {
    mDelete = false;

    boolean selected = isSelected(uid);
    if (selected) {
      ResultItem item = null;
      int size = mResultList.size();
      // item is reset to null on each miss, so after the loop it is non-null only when a matching
      // uid was found.
      for (int i = 0; i < size; i++) {
        item = mResultList.get(i);
        if (item.getUid() == uid) {
          break;
        } else {
          item = null;
        }
      }

      if (item != null) {
        mResultList.remove(item);
      }

      removeState(uid);
    } else {
      ResultItem item = new ResultItem(uid, avatarUrl);

      mResultList.add(item);

      // mStateList must stay ascending for the binary searches in isSelected and removeState.
      GenericUtils.sortJoin(mStateList, uid);
    }

    mResultAdapter.notifyDataSetChanged();
    mListAdapter.notifyDataSetChanged();

    checkMenuEnable();
  }

  /**
   * Clearing the text also fires the text listener, which empties the search adapter.
   */
  private void cancelSearch() {
    mSearchEditText.setText("");
    mSearchEditText.clearFocus();

    showSearchView(false);
  }

  /**
   * On event 401 carrying connected true, retries filling the uncached contacts from the user
   * repository; other events are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBroadcastEvent(BroadcastEvent event) {
    int id = event.getId();
    if (id == 401) {
      boolean connected = event.getBoolean("connected");
      if (connected) {
        checkList();
      }
    }
  }

  /**
   * Tapping the search area background or the no-result message both leave search mode.
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.select_contacts_search_ll) {
      cancelSearch();
    } else if (view.getId() == R.id.select_contacts_search_empty_tv) {
      cancelSearch();
    }
  }

  /**
   * Implements removal by backspace on an empty search box: the first press arms mDelete and masks
   * the last avatar, and the second press removes it. For example, with picks A and B: press 1
   * masks B, press 2 removes B and disarms, press 3 masks A. The event is always passed on
   * afterwards.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      int keyCode = event.getKeyCode();
      if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
        String text = mSearchEditText.getText().toString();
        if (StringUtils.isNullOrEmpty(text)) {
          if (mDelete) {
            mDelete = false;

            if (mResultList.size() > 0) {
              removeResult(mResultList.size() - 1);
            }
          } else {
            mDelete = true;

            mResultAdapter.notifyDataSetChanged();
          }
        }
      }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * Type 0 jumps to the top; any other type jumps to the first row carrying that letter, and a
   * letter with no row (-1) is ignored.
   */
  public void onIndexChanged(int type, String index) {
    if (type == 0) {
      mContactListView.post(() -> mLayoutManager.scrollToPositionWithOffset(0, 0));
    } else {
      int position = mListAdapter.getGroupPosition(index);
      if (position >= 0) {
        mLayoutManager.scrollToPositionWithOffset(position, 0);
      }
    }
  }

  /**
   * In single mode the tapped uid is returned as result at once; otherwise the uid is toggled
   * unless it is preset in mSelectedList. Header and letter rows use other holders, so their taps
   * never reach here.
   */
  public void onFriendItemClick(int position) {
    FriendItem item = this.mListAdapter.getItem(position);
    if (mSingle) {
      Intent intent = new Intent();
      intent.putExtra("result", item.getUid());
      setResult(RESULT_OK, intent);
      smoothFinish();

    } else {
      int index = GenericUtils.binarySearch(mSelectedList, item.getUid());
      if (index < 0) {
        setSelected(item.getUid(), item.getAvatar());
      }
    }
  }

  /**
   * Behaves like a list tap, but a successful toggle also clears the search text, which closes
   * search mode through the text listener.
   */
  public void onSearchItemClick(int position) {
    SearchItem item = mSearchAdapter.getItem(position);
    if (mSingle) {
      Intent intent = new Intent();
      intent.putExtra("result", item.getUid());
      setResult(RESULT_OK, intent);
      smoothFinish();

    } else {
      int index = GenericUtils.binarySearch(mSelectedList, item.getUid());
      if (index < 0) {
        setSelected(item.getUid(), item.getAvatar());
        mSearchEditText.setText("");
      }
    }
  }

  /**
   * Scans only friend rows (type 2) of the contact list. isLetter enables the extra pinyin-prefix
   * matches in findFriend.
   */
  private void doSearchFriend(String key) {
    boolean isLetter = Validator.isLetter(key);
    List<FriendItem> friendList = mListAdapter.mDataList;

    // The key is quoted so characters such as '.' or '*' match literally, and case is ignored.
    Pattern pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
    for (FriendItem item : friendList) {
      if (item.getType() == 2) { // Only friend
        findFriend(item, pattern, key, isLetter);
      }
    }
  }

  /**
   * Tries four matches in order and adds at most one result row per friend: substring of the
   * title, prefix of the title's pinyin, substring of the content, then prefix of the content's
   * pinyin. The first hit wins, so a friend that matches by title never gets a second line.
   */
  private void findFriend(FriendItem item, Pattern pattern, String key, boolean isLetter) {
    String title = item.getTitle();
    if (title != null) {
      int beginIndex = StringUtils.indexOf(pattern, title);
      if (beginIndex >= 0) {
        SearchItem temp = new SearchItem();

        temp.setUid(item.getUid());
        temp.setAvatar(item.getAvatar());
        temp.setName(getSpannable(title, beginIndex, key.length()));
        temp.setEnable(item.isEnable());

        mSearchAdapter.addItem(temp);
        return;
      }

      if (isLetter) {
        if (item.getTitleX() != null) {
          // The key is upper-cased to compare with the pinyin form; the returned index is applied
          // to the original title with length 1, so one character of the title is highlighted.
          beginIndex = StringUtils.startsWith(item.getTitleX(), key.toUpperCase());
          if (beginIndex >= 0) {
            SearchItem temp = new SearchItem();

            temp.setUid(item.getUid());
            temp.setAvatar(item.getAvatar());
            temp.setName(getSpannable(title, beginIndex, 1));
            temp.setEnable(item.isEnable());

            mSearchAdapter.addItem(temp);
            return;
          }
        }
      }
    }

    // Reached only when the title is null or did not match.
    String content = item.getContent();
    if (content != null) {
      int beginIndex = StringUtils.indexOf(pattern, content);
      if (beginIndex >= 0) {
        SearchItem temp = new SearchItem();

        temp.setUid(item.getUid());
        temp.setAvatar(item.getAvatar());
        // Here the plain title is the name line, and the highlighted content becomes the second
        // line.
        temp.setName(item.getTitle());
        temp.setNick(getSpannable(content, beginIndex, key.length()));
        temp.setEnable(item.isEnable());

        mSearchAdapter.addItem(temp);
        return;
      }

      if (isLetter) {
        if (item.getContentX() != null) {
          beginIndex = StringUtils.startsWith(item.getContentX(), key.toUpperCase());
          if (beginIndex >= 0) {
            SearchItem temp = new SearchItem();

            temp.setUid(item.getUid());
            temp.setAvatar(item.getAvatar());
            temp.setName(item.getTitle());
            temp.setNick(getSpannable(content, beginIndex, 1));
            temp.setEnable(item.isEnable());

            mSearchAdapter.addItem(temp);
            return;
          }
        }
      }
    }
  }

  /**
   * Colors text from beginIndex up to beginIndex + keyLen with the light color, so the range must
   * lie inside text. For example, title "Anna" with key "nn" found at 1 colors characters 1 and 2.
   */
  private SpannableString getSpannable(String text, int beginIndex, int keyLen) {
    SpannableString spanned = new SpannableString(text);
    spanned.setSpan(new ForegroundColorSpan(mLightColor), beginIndex, beginIndex + keyLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spanned;
  }

  /**
   * The query is HTML-escaped before being wrapped in the highlight markup, so input such as "<b>"
   * is shown as text rather than parsed.
   */
  private void setSearchEmptyText(String key) {
    String text = getString(R.string.high_light_text, TextUtils.htmlEncode(key));
    String html = StringUtils.format(R.string.search_text_result_empty, text);
    CompatUtils.setHtml(mSearchEmptyView, html);
  }

  /**
   * Used by operation 4: one pick returns its uid directly, and two or more create a group whose
   * id is returned later from onCreateChatGroup.
   */
  private void doSelectContacts() {
    int size = mResultList.size();
    if (size == 0) {
      showToast(R.string.please_select_contacts);

    } else if (size == 1) {
      ResultItem item = mResultList.get(0);

      Intent intent = new Intent();
      intent.putExtra("uid", item.getUid());
      setResult(RESULT_OK, intent);
      smoothFinish();

    } else {
      doCreateGroup();
    }
  }

  /**
   * Builds mMemberList from the picks, puts the signed-in user at the front unless they were
   * picked, and adds mUserId for operation 3. One or two members open a one-to-one chat instead;
   * three or more send request 51.
   */
  private void doCreateGroup() {
    int size = mResultList.size();
    if (size == 0) {
      showToast(R.string.please_select_contacts);

      return;
    }

    boolean single = isSingleToGroup();

    mMemberList = new ArrayList<>();

    for (int i = 0; i < size; i++) {
      ResultItem item = mResultList.get(i);

      mMemberList.add(item.getUid());
    }

    if (!isSelected(AppData.getUid())) {
      mMemberList.add(0, AppData.getUid());
    }

    if (single) {
      if (this.mUserId > 0) {
        mMemberList.add(mUserId);
      }
    }

    // For example, user 1 picking only user 7 gives [1, 7], so size 2 opens the chat with 7. Size
    // 1 occurs only when the single pick was the signed-in user.
    size = mMemberList.size();
    if (size == 1) {
      Navigation.startChatRoomActivity(this, String.valueOf(mMemberList.get(0)), 1);
      doFinish();

    } else if (size == 2) {
      int uid = mMemberList.get(0);
      // Picks whichever of the two members is not the signed-in user.
      uid = (uid == AppData.getUid()) ? mMemberList.get(1) : uid;

      Navigation.startChatRoomActivity(this, String.valueOf(uid), 1);
      doFinish();

    } else {
      JSONArray member = new JSONArray(mMemberList);
      JSONArray icon = AvatarCreator.create(mMemberList);
      /*
       * Create chat group
       */
      mGroup = new ChatGroup();
      mGroup.setIcon(icon.toString());           // Set group icon
      mGroup.setOwner(AppData.getUid());         // Set group owner
      // The count includes the signed-in user.
      mGroup.setMemberCount(size);               // Set group member count
      mGroup.setState(0);                        // Set group state
      /*
       * 51 will return a gid
       */
      showLoadingDialog(R.string.create_chat_group_now);

      CommonGeneralReqData data = new CommonGeneralReqData();
      data.put("member", member);
      data.put("icon", icon);
      API.msgApi(this, (byte) 51, data);
    }
  }

  /**
   * Operation 2 sends only the new picks to request 52 for mGroupId, together with an icon built
   * from the stored icon of that group plus the new members.
   */
  private void doAddGroupMember() {
    int size = mResultList.size();
    if (size == 0) {
      showToast(R.string.please_select_contacts);
      return;
    }

    mMemberList = new ArrayList<>();

    for (int i = 0; i < size; i++) {
      ResultItem item = mResultList.get(i);
      mMemberList.add(item.getUid());
    }

    showLoadingDialog(R.string.add_now);

    // The stored icon string is read for the signed-in user's copy of the group and parsed into a
    // JSONArray.
    String icon = IMGroupDBManager.getInstance().getGroupIcon(AppData.getUid(), mGroupId);
    JSONArray group = JsonUtils.toJsonArr(icon);

    CommonGeneralReqData data = new CommonGeneralReqData();
    data.putString("gid", mGroupId);
    data.putList("member", mMemberList);
    data.put("icon", AvatarCreator.add(group, mMemberList));
    API.msgApi(this, (byte) 52, data);
  }

  /**
   * Handles the replies to the two requests sent here; other types are ignored.
   */
  @Override
  public void onReceiveResult(int type, BaseRespData respData) {
    switch (type) {
      // On a successful create reply, this ensures a chat row exists for the new gid and stores
      // the group with the server's gid and icon. It also stores mMemberList as the group's
      // members, posts IMEvent 1440 for the chat, and passes the returned list to
      // onChannelMessages. The dialog closes and navigation runs 500 ms later.
      case 51:
        if (respData.isSuccess()) {
          CreateGroupRespData result = (CreateGroupRespData) respData;
          if (result.isResult()) {
            // The existence check avoids inserting a second chat row for a gid that is already
            // known.
            if (!IMChatDBManager.getInstance().exists(AppData.getUid(), result.getGid())) {
              /*
               * Insert new group chat
               */
              Chat item = new Chat();
              item.setChatId(result.getGid());
              item.setChatType(2);
              item.setSortKey(System.currentTimeMillis());
              item.setState(0);
              IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), item, 0);
            }

            // mGroup is set only in doCreateGroup and not restored from saved state, so the group
            // row is stored only when this instance sent the request.
            if (mGroup != null) {
              mGroup.setGid(result.getGid());
              mGroup.setIcon(result.getIcon());
              IMGroupDBManager.getInstance().insertItem(AppData.getUid(), mGroup);
            }

            IMMemberDBManager.getInstance().insertList(AppData.getUid(), result.getGid(), mMemberList);

            IMEvent event = new IMEvent();
            event.setId(1440);
            event.put("chatId", result.getGid());
            event.put("chatType", 2);
            EventBus.getDefault().post(event);

            App.getApp(this).onChannelMessages(false, result.getList());

            // Closing the dialog and leaving the screen wait 500 ms after the stores and the event
            // post.
            new Handler().postDelayed(() -> {
              dismissLoadingDialog();
              onCreateChatGroup();
            }, 500);

          } else {
            dismissLoadingDialog();
            showToast(R.string.operation_failed);
          }

        } else {
          dismissLoadingDialog();
          showToast(respData.getDesc());
        }
        break;

      // For the add reply, the dialog closes first in every branch. On success the group icon is
      // updated only when the server returned a non-empty one, and the screen closes with
      // RESULT_OK.
      case 52:
        dismissLoadingDialog();

        if (respData.isSuccess()) {
          ChatGroupResultRespData result = (ChatGroupResultRespData) respData;
          if (result.isResult()) {
            String icon = result.getIcon();
            if (!StringUtils.isEmpty(icon)) {
              IMGroupDBManager.getInstance().updateGroupIcon(AppData.getUid(), mGroupId, icon);
            }

            App.getApp(this).onChannelMessages(false, result.getList());

            setResult(RESULT_OK);
            finish();

          } else {
            showToast(R.string.add_failed);
          }
        } else {
          showToast(respData.getDesc());
        }
        break;
    }
  }

  /**
   * Operations 1 and 3 open the new group's chat; operation 4 returns the gid as group_id. Other
   * operations do nothing here.
   */
  private void onCreateChatGroup() {
    switch (mOperation) {
      case 1:
      case 3:
        Navigation.startChatRoomActivity(this, mGroup.getGid(), 2);
        doFinish();
        break;

      case 4:
        Intent data = new Intent();
        data.putExtra("group_id", mGroup.getGid());

        setResult(RESULT_OK, data);
        smoothFinish();
        break;
    }
  }

  private void onSelectChatGroup() {
    Navigation.startSelectChatGroupActivity(this, RequestCode.SELECT_CHAT_GROUP);
  }

  /**
   * Handles the reply from the chat-group picker opened by the header row. Operation 1 opens the
   * chosen group's chat and keeps this screen; any other operation forwards the picker's result
   * code and data to the caller and closes.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);

    if (requestCode == RequestCode.SELECT_CHAT_GROUP) {
      if (mOperation == 1) {
        if (result != null) {
          String gid = result.getStringExtra("group_id");
          if (!StringUtils.isEmpty(gid)) {
            Navigation.startChatRoomActivity(this, gid, 2);
          }
        }
      } else {
        setResult(resultCode, result);
        silentlyFinish();
      }
    }
  }

  private void doFinish() {
    setResult(RESULT_OK);

    smoothFinish();
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  // Click on Menu
  public void onMenuItemClick() {
    // Dispatches on mOperation; 1 and 3 share doCreateGroup and differ only in the members added
    // there and in onCreateChatGroup.
    switch (mOperation) {
      case 4:
        doSelectContacts();
        break;

      case 1:
        doCreateGroup();
        break;

      case 3:
        doCreateGroup();
        break;

      case 2:
        doAddGroupMember();
        break;

      default:
        doFinish();
        break;
    }
  }

  /**
   * Holds the contact list as a flat mDataList whose rows are drawn by type: 0 is the header, 1 a
   * letter title built by new FriendItem(letter, 1), and 2 a friend. Letter rows are created in
   * getFriend the first time a letter is seen, and sortList places each one before its friends.
   */
  public class ListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private List<FriendItem> mDataList = new ArrayList<>();
    /**
     * Uids with no cached user yet; checkList sends them to the repository.
     */
    private List<Integer> mTempList = new ArrayList<>();
    /**
     * Friend count per letter; a key being present means its letter row already exists.
     */
    private Map<String, Integer> mGroupMap = new HashMap<>();

    /**
     * Rebuilds from scratch: an optional header, then one row per friend uid except mHidden and
     * non-positive uids. Each row is either filled from the cache or a placeholder holding only
     * the uid, marked temp and without a letter.
     */
    void initData() {
      mGroupMap.clear();
      mDataList.clear();
      mTempList.clear();

      if (isAddHeader()) {
        mDataList.add(new FriendItem(0));
      }

      List<Integer> list = FriendDBManager.getInstance().getFriendList(AppData.getUid());
      for (int uid : list) {
        if (uid != mHidden && uid > 0) {
          FriendItem item = getFriend(uid, null);
          if (item == null) {
            item = new FriendItem();
            item.setUid(uid); // Numberic UID
            item.setTemp(true);
            item.setType(2);
            item.setEnable(isEnable(item.getUid()));
            mTempList.add(uid);
          }
          mDataList.add(item);
        }
      }

      sortList();

      // This is the activity's checkList, which reads mTempList, so the placeholder uids must be
      // collected first.
      checkList();
    }

    /**
     * The header (type 0) sorts first because 0 is the lowest type. Other rows sort by letter,
     * with null letters ordered by compareNull and "#" handled by compareValue. Within a letter,
     * the letter row (1) comes before friends (2), and friends are ordered by title.
     */
    void sortList() {
      Collections.sort(mDataList, (o1, o2) -> {
        if (o1.getType() == 0 || o2.getType() == 0) {
          return Integer.compare(o1.getType(), o2.getType());
        } else {
          if (o1.getLetter() == null || o2.getLetter() == null) {
            return StringUtils.compareNull(o1.getLetter(), o2.getLetter());
          } else if (!o2.getLetter().equals(o1.getLetter())) {
            return StringUtils.compareValue(o1.getLetter(), o2.getLetter(), "#");
          } else if (o1.getType() != o2.getType()) {
            return Integer.compare(o1.getType(), o2.getType());
          } else {
            return StringUtils.compare(o1.getTitle(), o2.getTitle());
          }
        }
      });
    }

    /**
     * Fills placeholder rows in place from the cache. New letter rows go into tempList rather than
     * mDataList, because getFriend would otherwise add to the list being iterated, which makes the
     * for-each loop throw ConcurrentModificationException. mTempList is cleared afterwards.
     */
    void refreshList() {
      List<FriendItem> tempList = new ArrayList<>();

      for (FriendItem item : mDataList) {
        if (item.isTemp()) {
          FriendItem temp = getFriend(item.getUid(), tempList);
          if (temp != null) {
            item.setTemp(false);
            item.setAvatar(temp.getAvatar());
            item.setTitle(temp.getTitle());
            item.setContent(temp.getContent());
            item.setLetter(temp.getLetter());
            item.setTitleX(temp.getTitleX());
            item.setContentX(temp.getContentX());
            item.setEnable(isEnable(item.getUid()));
          }
        }
      }

      mDataList.addAll(tempList);
      mTempList.clear();

      sortList();
    }

    FriendItem getItem(int position) {
      return mDataList.get(position);
    }

    /**
     * Returns null when the cache has no user. As a side effect, counts the friend under its first
     * letter and, for a new letter, adds a letter row to tempList when one is given or else to
     * mDataList.
     */
    private FriendItem getFriend(int uid, List<FriendItem> tempList) {
      UserObject user = Cache.getUserRepository().get(uid);
      if (user != null) {
        FriendItem item = new FriendItem();

        item.setUid(uid); // Numberic UID
        item.setAvatar(user.getAvatarUrl());
        item.setTitle(Users.getName(user));
        item.setContent(user.getNickName());
        item.setTitleX(PinyinUtils.getPinYin(item.getTitle()));
        item.setContentX(PinyinUtils.getPinYin(item.getContent()));

        // A friend whose first letter comes out empty is grouped under "#".
        String letter = item.getFirstLetter();
        if (StringUtils.isEmpty(letter)) {
          letter = "#";
        }

        item.setLetter(letter);
        item.setType(2);
        item.setEnable(isEnable(item.getUid()));

        if (mGroupMap.containsKey(letter)) {
          mGroupMap.put(letter, mGroupMap.get(letter) + 1);
        } else {
          mGroupMap.put(letter, 1);

          if (tempList != null) {
            tempList.add(new FriendItem(letter, 1));
          } else {
            mDataList.add(new FriendItem(letter, 1));
          }
        }

        return item;
      }

      return null;
    }

    /**
     * Linear scan for the first row carrying this letter, which after sortList is its letter row;
     * returns -1 if there is none.
     */
    int getGroupPosition(String letter) {
      int position = -1;
      int size = mDataList.size();

      for (int i = 0; i < size; i++) {
        FriendItem item = mDataList.get(i);
        if (item.getLetter() != null && item.getLetter().equals(letter)) {
          position = i;

          break;
        }
      }

      return position;
    }

    /**
     * False for uids preset in mSelectedList, which getBundle sorted.
     */
    private boolean isEnable(int uid) {
      return (mSelectedList == null) ? true : (GenericUtils.binarySearch(mSelectedList, uid) < 0);
    }

    /**
     * Inflates a layout per row type; any other type leaves the holder null.
     */
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      BaseViewHolder viewHolder = null;
      View layoutView;

      switch (viewType) {
        case 0:
          layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_contact_header_layout, parent, false);
          viewHolder = new HeaderViewHolder(layoutView);
          break;

        case 1:
          layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_group_layout, parent, false);
          viewHolder = new GroupViewHolder(layoutView);
          break;

        case 2:
          layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_contact_layout, parent, false);
          viewHolder = new FriendViewHolder(layoutView);
          break;
      }

      return viewHolder;
    }

    public int getItemViewType(int position) {
      return getItem(position).getType();
    }

    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
      viewHolder.bind(mDataList.get(position), position);
    }

    public int getItemCount() {
      return mDataList.size();
    }
  }

  /**
   * Header row with no data; tapping its text opens the chat-group picker with SELECT_CHAT_GROUP.
   */
  class HeaderViewHolder extends BaseViewHolder<FriendItem> implements OnClickListener {
    private TextView tv;

    HeaderViewHolder(View view) {
      super(view);

      tv = view.findViewById(R.id.select_group_item_tv);
      tv.setOnClickListener(this);
    }

    @Override
    public void bind(FriendItem item, int position) {
    }

    @Override
    public void onClick(View view) {
      // HeaderViewHolder.Click
      onSelectChatGroup();
    }
  }

  class GroupViewHolder extends BaseViewHolder<FriendItem> {
    private TextView tv;

    GroupViewHolder(View view) {
      super(view);

      tv = (TextView) view;
    }

    @Override
    public void bind(FriendItem item, int position) {
      tv.setText(item.getLetter());
    }
  }

  /**
   * Friend row with checkbox, avatar and name; tapping anywhere on the row goes to
   * onFriendItemClick.
   */
  class FriendViewHolder extends BaseViewHolder<FriendItem> implements OnClickListener {
    private ImageView check_iv, avatar_iv;
    private TextView name_tv;

    FriendViewHolder(View view) {
      super(view);

      check_iv = view.findViewById(R.id.select_contact_item_check_iv);
      avatar_iv = view.findViewById(R.id.select_contact_item_avatar_iv);
      name_tv = view.findViewById(R.id.select_contact_item_name_tv);

      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // FriendViewHolder.Click
      onFriendItemClick(getAdapterPosition());
    }

    @Override
    public void bind(FriendItem item, int position) {
      // A disabled (preset) uid shows the disabled box even if picked; otherwise the box reflects
      // mStateList.
      if (!item.isEnable()) {
        check_iv.setImageResource(R.drawable.item_checkbox_disabled);
      } else if (isSelected(item.getUid())) {
        check_iv.setImageResource(R.drawable.item_checkbox_checked);
      } else {
        check_iv.setImageResource(R.drawable.item_checkbox_normal);
      }

      check_iv.setVisibility(mSingle ? View.GONE : View.VISIBLE);
      ImageLoader.loadNormal(getContext(), item.getAvatar(), avatar_iv);

      name_tv.setText(item.getTitle());
    }
  }

  /**
   * Plain list of search hits rebuilt by the text listener; it uses the same row layout as the
   * contact list.
   */
  class SearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {
    private List<SearchItem> mDataList = new ArrayList<>();

    void clearList() {
      mDataList.clear();
    }

    void addItem(SearchItem item) {
      mDataList.add(item);
    }

    SearchItem getItem(int position) {
      return mDataList.get(position);
    }

    @NonNull
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.item_select_contact_layout, parent, false);

      return new SearchViewHolder(view);
    }

    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
      holder.bind(mDataList.get(position));
    }

    public int getItemCount() {
      return mDataList.size();
    }
  }

  /**
   * Shows the highlighted name and, when the match was on the content, a second line with it.
   */
  class SearchViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
    private ImageView check_iv, avatar_iv;
    private TextView name_tv, desc_tv;

    SearchViewHolder(View view) {
      super(view);

      check_iv = view.findViewById(R.id.select_contact_item_check_iv);
      avatar_iv = view.findViewById(R.id.select_contact_item_avatar_iv);
      name_tv = view.findViewById(R.id.select_contact_item_name_tv);
      desc_tv = view.findViewById(R.id.select_contact_item_desc_tv);

      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // SearchViewHolder.Click
      onSearchItemClick(getAdapterPosition());
    }

    public void bind(SearchItem item) {
      if (!item.isEnable()) {
        check_iv.setImageResource(R.drawable.item_checkbox_disabled);
      } else if (isSelected(item.getUid())) {
        check_iv.setImageResource(R.drawable.item_checkbox_checked);
      } else {
        check_iv.setImageResource(R.drawable.item_checkbox_normal);
      }

      check_iv.setVisibility(mSingle ? View.GONE : View.VISIBLE);
      ImageLoader.loadNormal(avatar_iv.getContext(), item.getAvatar(), avatar_iv);

      name_tv.setText(item.getName());
      if (item.getNick() != null) {
        desc_tv.setText(item.getNick());
        desc_tv.setVisibility(View.VISIBLE);
      } else {
        desc_tv.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Has no data of its own and renders mResultList directly, so every change to that list must be
   * followed by a notify.
   */
  class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

    @NonNull
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.item_select_contact_result_layout, parent, false);

      return new ResultViewHolder(view);
    }

    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
      holder.bind(mResultList.get(position), position);
    }

    public int getItemCount() {
      return mResultList.size();
    }
  }

  /**
   * Tapping an avatar removes that pick at once.
   */
  class ResultViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
    private ImageView avatar_iv;
    private View mask_view;

    ResultViewHolder(View view) {
      super(view);

      avatar_iv = view.findViewById(R.id.contact_result_item_avatar_iv);
      mask_view = view.findViewById(R.id.contact_result_item_mask_view);

      avatar_iv.setOnClickListener(this);
    }

    public void bind(ResultItem item, int position) {
      ImageLoader.loadNormal(avatar_iv.getContext(), item.getAvatar(), avatar_iv);

      // The mask is drawn only on the last avatar, and only while a backspace removal is armed.
      mask_view.setVisibility(isLast(position) && mDelete ? View.VISIBLE : View.GONE);
    }

    private boolean isLast(int position) {
      return position == mResultList.size() - 1;
    }

    @Override
    public void onClick(View view) {
      // ResultViewHolder.Click
      removeResult(getAdapterPosition());
    }
  }
}
