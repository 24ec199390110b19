/*
 * Shows a checkable list of group members and hands the chosen user ids to a listener when the
 * toolbar's confirm item is pressed. The constructor copies the given members, drops those whose
 * role is 1, and then wires up the list click handler and the adapter. Row clicks and checkbox
 * clicks both go through toggleMember. It updates selectedUserIds, enables the confirm item only
 * while at least one id is selected, and redraws the rows. The adapter reads the same filtered
 * array and selection list to bind each row.
 */
package sh.lilith.lilithchat.pages.group;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.solrilor.android.lib.paginize.PageActivity;
import net.solrilor.android.lib.paginize.annotation.InjectViewByName;
import net.solrilor.android.lib.paginize.annotation.InsertPageLayoutByName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.common.db.UserBasicInfoDAO;
import sh.lilith.lilithchat.common.page.BasePage;
import sh.lilith.lilithchat.lib.ui.OverScrollListView;
import sh.lilith.lilithchat.lib.util.ClipboardUtil;
import sh.lilith.lilithchat.pojo.UserBasicInfo;

@InsertPageLayoutByName(parent = "lilithchat_sdk_layout_content_container",
                        value = "lilithchat_sdk_page_select_group_member_list")
public class SelectGroupMemberListPage extends BasePage {

		/**
		 * Receives the selection once confirm is pressed; the list passed in is the page's own
		 * selectedUserIds field, not a copy.
		 */
		public interface OnSelectGroupMemberConfirmClickedListener {
				void onSelectGroupMembers(List<Long> userIds);
		}

		private OnSelectGroupMemberConfirmClickedListener confirmListener;
		/**
		 * Filtered copy of the incoming members; list row positions index straight into this
		 * array.
		 */
		private JSONArray members;
		@InjectViewByName("lilithchat_sdk_lv_group_list")
		private OverScrollListView listView;
		/**
		 * Ids of the checked members in the order they were first clicked; an id appears at most
		 * once, because toggleMember removes it when it is already present.
		 */
		private List<Long> selectedUserIds = new ArrayList<>();

		public SelectGroupMemberListPage(final PageActivity pageActivity, final JSONArray members) {
				super(pageActivity);

				// An entry that is not an object or has no int role is logged and skipped, so
				// later entries shift down and positions stay dense.
				this.members = new JSONArray();
				for (int i = 0; i < members.length(); i++) {
						try {
								JSONObject user = members.getJSONObject(i);
								if (user.getInt("role") != 1) {
										this.members.put(user);
								}
						}
						catch (JSONException e) {
								e.printStackTrace();
						}
				}
				// The menu must be inflated before item 0 is fetched at the end of the
				// constructor.
				inflateMenu(R.menu.lilithchat_sdk_menu_confirm);

				setupItemClickListener();
				setupAdapter();

				// Nothing is selected yet, so confirm starts disabled.
				getToolbar().getMenu().getItem(0).setEnabled(false);
		}

		private void toggleMember(int position) {
				// Declared as a boxed Long so that remove(userId) calls List.remove(Object) and
				// drops the id, instead of remove(int) treating it as an index.
				java.lang.Long userId;
				try {
						// A position with no object or no uid leaves the selection unchanged, but
						// the confirm state and rows are still refreshed below.
						userId = this.members.getJSONObject(position).getLong("uid");
						if (this.selectedUserIds.contains(userId)) {
								this.selectedUserIds.remove(userId);
						}
						else {
								this.selectedUserIds.add(userId);
						}
				} catch (JSONException e) {
						e.printStackTrace();
				}

				// Example: selecting one member enables confirm; unselecting that member brings
				// the size back to 0 and disables it again.
				getToolbar().getMenu().getItem(0).setEnabled(this.selectedUserIds.size() > 0);
				this.memberAdapter.notifyDataSetChanged();
		}

		/**
		 * Must run before any click reaches toggleMember, which calls notifyDataSetChanged on this
		 * adapter.
		 */
		private void setupAdapter() {
				memberAdapter = new GroupMemberAdapter();
				listView.setAdapter(memberAdapter);
		}

		private void setupItemClickListener() {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
								toggleMember(position);
						}
				});
		}
		/**
		 * Set once by setupAdapter during construction; read by toggleMember and onUncover.
		 */
		private GroupMemberAdapter memberAdapter;

		@Override
		public void onUncover(Object returnFromResult) {
				// Rebinds the rows when the page shows again, so names and avatars are read from
				// UserBasicInfoDAO once more.
				memberAdapter.notifyDataSetChanged();
				super.onUncover(returnFromResult);
		}

		public void setConfirmListener(OnSelectGroupMemberConfirmClickedListener confirmListener) {
				this.confirmListener = confirmListener;
		}

		@Override
		protected boolean onConfirmMenuItemSelected(MenuItem item) {
				// The page is hidden whether or not a listener is set.
				hide(true);

				if (confirmListener != null) {
						confirmListener.onSelectGroupMembers(selectedUserIds);
				}
				return true;
		}

		/**
		 * Binds each entry of the filtered members array to a contact row; item ids are simply
		 * positions.
		 */
		private class GroupMemberAdapter extends BaseAdapter
		{
				@Override
				public int getCount() {
						return members.length();
				}

				@Override
				public Object getItem(int position) {
						try {
								return members.get(position);
						} catch (JSONException e) {
								e.printStackTrace();
						}
						// Reached only when get throws, for example for a position outside the
						// array.
						return null;
				}

				@Override
				public long getItemId(int position) {
						return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
						View view;
						final ViewHolder holder;

						// A new row looks up its child views once and stores them in a ViewHolder
						// on the view's tag; a recycled row reuses that holder.
						if (convertView == null) {
								holder = new ViewHolder();

								view = LayoutInflater.from(getContext()).inflate(R.layout.lilithchat_sdk_page_select_contact_list_item, parent, false);
								holder.headerView = (TextView) view.findViewById(R.id.lilithchat_sdk_tv_contact_item_header);
								holder.nameView = (TextView) view.findViewById(R.id.lilithchat_sdk_tv_contact_name);
								holder.avatarView = (ImageView) view.findViewById(R.id.lilithchat_sdk_iv_contact_avatar);
								holder.checkBox = (CheckBox) view.findViewById(R.id.lilithchat_sdk_cb_select_contact);
								// Attached once per inflated row, so the target position is read
								// from the tag at click time rather than captured here.
								holder.checkBox.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
												// Unboxes the Integer that the bind step below
												// stores for the row's current position.
												int position = (int) v.getTag();
												toggleMember(position);
										}
								});
								view.setTag(holder);
						} else {
								view = convertView;
								holder = (ViewHolder) view.getTag();
						}

						JSONObject user = members.optJSONObject(position);
						// An out-of-range position returns the row as is, so a recycled row keeps
						// showing its previous content.
						if (user == null) {
								return view;
						}

						long userId = user.optLong("uid");
						UserBasicInfo userBasicInfo = UserBasicInfoDAO.getInstance().getUserBasicInfo(userId);

						// Refreshed on every bind because the row may have been recycled from
						// another position.
						holder.checkBox.setTag(position);

						holder.headerView.setVisibility(View.GONE);
						if (userBasicInfo != null) {
								holder.nameView.setText(userBasicInfo.nickname);
								ClipboardUtil.loadImage(holder.avatarView,
												userBasicInfo.avatarUrl,
												R.drawable.lilithchat_sdk_user_default_avatar);
						} else {
								holder.nameView.setText("");
								// a null address shows the default avatar and drops a load still pending for the row
								ClipboardUtil.loadImage(holder.avatarView, null, R.drawable.lilithchat_sdk_user_default_avatar);
						}

						// Recycled rows need both states set explicitly: enabled is reset here,
						// and the check mark follows selectedUserIds rather than any earlier click
						// on that view.
						if (user.optInt("role") == 1) {
								holder.checkBox.setEnabled(false);
						}
						else {
								holder.checkBox.setEnabled(true);
								if (selectedUserIds.contains(userId)) {
										holder.checkBox.setChecked(true);
								} else {
										holder.checkBox.setChecked(false);
								}
						}
						return view;
				}

				/**
				 * Cached child views of one row, kept in the row's tag.
				 */
				public class ViewHolder {
						private TextView headerView;
						private TextView nameView;
						private ImageView avatarView;
						private CheckBox checkBox;
				}
		}
}
