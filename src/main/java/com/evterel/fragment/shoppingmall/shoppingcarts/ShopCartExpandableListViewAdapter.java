/*
 * Renders the cart as shops with their products and keeps the tick boxes in step with the model
 * objects. groups holds the shops in order, and children maps each shop id to its products. The
 * adapter changes the objects inside these collections, never the collections themselves. Each
 * tick first writes the new state into the ProductInfo or GroupInfo, then notifies the registered
 * CheckInterface. In settle mode a shop's box is drawn from isGroupChosen, not from a stored flag.
 */
package com.evterel.fragment.shoppingmall.shoppingcarts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tyjcustom.R;
import com.evterel.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 购物车列表：组为店铺，子项为该店铺的商品。
 * 店铺的type为"edit"时勾选的是要删除的商品（editState），否则勾选的是要结算的商品（state：1-选中 2-未选中），
 * 只有在售（goodsState为1）的商品可以勾选结算。
 */
public class ShopCartExpandableListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Codes are compared with equals on the constant, so a null state or goodsState simply counts
	 * as not chosen or not on sale.
	 */
	private static final String CHOOSE_STATE = "1";
	private static final String UN_CHOOSE_STATE = "2";
	private static final String ON_GOOD_STATE = "1";

	private List<GroupInfo> groups;
	private Map<String, List<ProductInfo>> children;
	private Context context;
	private CheckInterface checkInterface;

	public ShopCartExpandableListViewAdapter(List<GroupInfo> groups, Map<String, List<ProductInfo>> children, Context context) {
		this.groups = groups;
		this.children = children;
		this.context = context;
		// Prepares the image loader before any row displays an image.
		ImageLoaderUtils.initBigImageLoader(context);
	}

	public void setCheckInterface(CheckInterface checkInterface) {
		this.checkInterface = checkInterface;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A shop with no entry in children shows no products instead of failing.
		List<ProductInfo> childs = children.get(groups.get(groupPosition).getId());
		return childs == null ? 0 : childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list only asks for positions below getChildrenCount, which is zero for a shop
		// without a product list.
		return children.get(groups.get(groupPosition).getId()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are declared unstable.
		return false;
	}

	private boolean isEdit(GroupInfo group) {
		// A shop with no type is in settle mode.
		return "edit".equals(group.getType());
	}

	/**
	 * 店铺下所有在售商品都已选中（至少一件）时，店铺为选中
	 */
	boolean isGroupChosen(int groupPosition) {
		// Example: three products with goodsState 1, 1, 2 and state 1, 1, 2 give true, because the
		// off-sale one is skipped. A shop whose products are all off sale gives false, because
		// onSale stays 0.
		int onSale = 0;
		for (ProductInfo product : children.get(groups.get(groupPosition).getId())) {
			if (ON_GOOD_STATE.equals(product.getGoodsState())) {
				if (!CHOOSE_STATE.equals(product.getState())) {
					return false;
				}
				onSale++;
			}
		}
		return onSale > 0;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupViewHolder gholder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shopcart_group, null);
			gholder = new GroupViewHolder();
			gholder.cb_group = (CheckBox) convertView.findViewById(R.id.cb_group);
			gholder.iv_shop_logo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
			gholder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			convertView.setTag(gholder);
		} else {
			gholder = (GroupViewHolder) convertView.getTag();
		}
		final GroupInfo group = groups.get(groupPosition);
		gholder.tv_shop_name.setText(group.getName());
		ImageLoader.getInstance().displayImage(group.getLogoPath(), gholder.iv_shop_logo, ImageLoaderUtils.getDisplayOptions());
		// Edit mode shows the stored shop flag. Settle mode derives the box from the products, so
		// a hand-ticked shop loses its tick once any on-sale product is unticked.
		if (isEdit(group)) {
			gholder.cb_group.setChecked(Boolean.TRUE.equals(group.getEditGroupState()));
		} else {
			gholder.cb_group.setChecked(isGroupChosen(groupPosition));
		}
		// A click listener does not fire on the setChecked calls made while binding, and each bind
		// replaces the previous listener.
		gholder.cb_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled when onClick runs, so isChecked is the new
				// value.
				boolean isChecked = ((CheckBox) v).isChecked();
				// An edit-mode shop tick only stores the shop flag and notifies; it leaves the
				// products' editState to the listener.
				if (isEdit(group)) {
					group.setEditGroupState(isChecked);
					if (checkInterface != null) {
						checkInterface.editCheckGroup(groupPosition, isChecked);
					}
				} else {
					// A settle-mode shop tick writes state to every on-sale product so
					// isGroupChosen agrees at the next bind; off-sale products keep their state.
					String state = isChecked ? CHOOSE_STATE : UN_CHOOSE_STATE;
					for (ProductInfo product : children.get(group.getId())) {
						if (ON_GOOD_STATE.equals(product.getGoodsState())) {
							product.setState(state);
						}
					}
					group.setChoosed(isChecked);
					if (checkInterface != null) {
						checkInterface.checkGroup(groupPosition, state);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder cholder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_shopcart_product, null);
			cholder = new ChildViewHolder();
			cholder.cb_child = (CheckBox) convertView.findViewById(R.id.cb_child);
			cholder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
			cholder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			cholder.tv_goods_detail = (TextView) convertView.findViewById(R.id.tv_goods_detail);
			cholder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			convertView.setTag(cholder);
		} else {
			cholder = (ChildViewHolder) convertView.getTag();
		}
		final GroupInfo group = groups.get(groupPosition);
		final ProductInfo product = (ProductInfo) getChild(groupPosition, childPosition);
		cholder.tv_goods_name.setText(product.getName());
		cholder.tv_goods_detail.setText(product.getDetail());
		cholder.tv_goods_price.setText("¥ " + product.getNewPrice());
		ImageLoader.getInstance().displayImage(product.getImageUrl(), cholder.iv_goods, ImageLoaderUtils.getDisplayOptions());
		if (isEdit(group)) {
			// In edit mode every product can be ticked for removal, off-sale ones included.
			cholder.cb_child.setEnabled(true);
			cholder.cb_child.setChecked(Boolean.TRUE.equals(product.getEditState()));
		} else {
			// In settle mode the box is disabled for anything not on sale, so it cannot be ticked
			// for checkout.
			cholder.cb_child.setEnabled(ON_GOOD_STATE.equals(product.getGoodsState()));
			cholder.cb_child.setChecked(CHOOSE_STATE.equals(product.getState()));
		}
		// Only the product is updated here; the shop box reflects the change only once the group
		// row is bound again.
		cholder.cb_child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				if (isEdit(group)) {
					product.setEditState(isChecked);
					if (checkInterface != null) {
						checkInterface.editCheckChild(groupPosition, childPosition, isChecked);
					}
				} else {
					String state = isChecked ? CHOOSE_STATE : UN_CHOOSE_STATE;
					product.setState(state);
					product.setChoosed(isChecked);
					if (checkInterface != null) {
						checkInterface.checkChild(groupPosition, childPosition, state);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows react through their check boxes, so the list itself never selects children.
		return false;
	}

	/**
	 * 勾选店铺或商品后通知页面更新全选框和总价
	 */
	public interface CheckInterface {
		/** 结算勾选店铺，state：1-选中 2-未选中 */
		void checkGroup(int groupPosition, String state);

		/** 结算勾选商品，state：1-选中 2-未选中 */
		void checkChild(int groupPosition, int childPosition, String state);

		/** 编辑（删除）状态下勾选商品 */
		void editCheckChild(int groupPosition, int childPosition, boolean isChecked);

		/** 编辑（删除）状态下勾选店铺 */
		void editCheckGroup(int groupPosition, boolean isChecked);
	}

	/**
	 * Shop row widgets, looked up once at inflation.
	 */
	static class GroupViewHolder {
		CheckBox cb_group;
		ImageView iv_shop_logo;
		TextView tv_shop_name;
	}

	/**
	 * Product row widgets, looked up once at inflation.
	 */
	static class ChildViewHolder {
		CheckBox cb_child;
		ImageView iv_goods;
		TextView tv_goods_name;
		TextView tv_goods_detail;
		TextView tv_goods_price;
	}
}
