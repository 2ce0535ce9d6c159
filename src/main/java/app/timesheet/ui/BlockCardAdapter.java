package app.timesheet.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.Constants;
import app.data.format.MoneyFormat;
import app.data.format.PayPeriods;

import co.privelio.timetracker.R;
import co.privelio.timetracker.model.Block;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Displays Blocks in a card format, with detailed information about the block's
 * time, date, and earnings.
 */
public class BlockCardAdapter extends RecyclerView.Adapter {
	/**
	 * Pool held by the adapter; it is not handed to any RecyclerView.
	 */
	public RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool() {};
	public ArrayList<Block> blocks;
	public BlockActionListener listener;
	public AppCompatActivity context;
	/**
	 * Set on the RecyclerView: a recycled map card drops its drawings, so a reused card never
	 * shows the previous block's place while the new one loads.
	 */
	public RecyclerView.RecyclerListener recyclerListener = new RecyclerView.RecyclerListener() {
		@Override
		public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
			if (holder instanceof MapCardViewHolder) {
				GoogleMap map = ((MapCardViewHolder) holder).googleMap;
				if (map != null) {
					map.clear();
					map.setMapType(GoogleMap.MAP_TYPE_NONE);
				}
			}
		}
	};

	/**
	 * The list is copied, so later changes to the caller's list do not reach the adapter.
	 */
	public BlockCardAdapter(AppCompatActivity context, BlockActionListener listener, List<Block> blocks) {
		this.context = context;
		this.listener = listener;
		this.blocks = new ArrayList<>(blocks);
	}

	@Override
	public int getItemCount() {
		return blocks.size();
	}

	/**
	 * Every holder built in onCreateViewHolder extends BaseBlockViewHolder, so this cast holds.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((BaseBlockViewHolder)holder).bind(blocks.get(position));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		BaseBlockViewHolder holder;

		// Type 1 gets the full time card. Types 4 and 3 get fixed cards, and any other value falls
		// back to the tutorial card.
		if (viewType == 1) {
			FrameLayout row = (FrameLayout)LayoutInflater.from(context)
					.inflate(R.layout.card_time_block, parent, false);
			holder = new TimeBlockViewHolder(row, listener);
		} else {
			//The layout is determined by the viewType
			FrameLayout row;
			if (viewType == 4) {
				row = (FrameLayout) LayoutInflater.from(context)
						.inflate(R.layout.card_time_feedback, parent, false);
			} else if (viewType == 3) {
				row = (FrameLayout) LayoutInflater.from(context)
						.inflate(R.layout.card_time_tutorial_finish, parent, false);
			} else {
				row = (FrameLayout) LayoutInflater.from(context)
						.inflate(R.layout.card_time_tutorial, parent, false);
			}
			holder = new StaticCardViewHolder(row);
		}

		return holder;
	}

	/**
	 * Swaps in a copy but sends no change notice; the caller must notify the adapter before the
	 * new rows show.
	 */
	public void setBlocks(List<Block> newBlocks) {
		blocks = new ArrayList<>(newBlocks);
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports type 1, so each row is built as a TimeBlockViewHolder.
		return 1;
	}

	/**
	 * Callback to the hosting Recycler that the event we wanted to receive happened
	 */
	public interface BlockActionListener {

	}

	//region ViewHolders

	public class BaseBlockViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Null until bind runs.
		 */
		public Block block;

		public BaseBlockViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		public void bind(Block block) {
			this.block = block;
		}
	}

	/**
	 * View Holder for displaying a card which does not contain a map
	 */
	public class StaticCardViewHolder extends BaseBlockViewHolder
			implements SwipeableHolder
	{

		public CardView cardForeground;
		public TextView discardLabel;
		public TextView earningLabel;
		public StaticCardViewHolder(@NonNull View itemView) {
			super(itemView);
			cardForeground = itemView.findViewById(R.id.card_foreground);
			discardLabel = itemView.findViewById(R.id.discard_label);
			earningLabel = itemView.findViewById(R.id.earning_label);
		}

		@Override
		public View getDiscardView() {
			return discardLabel;
		}

		@Override
		public View getEarningView() {
			return earningLabel;
		}

		@Override
		public View getForegroundView() {
			return cardForeground;
		}
	}

	/**
	 * View Holder for a card that shows the block's location on a map.
	 */
	public class MapCardViewHolder extends BaseBlockViewHolder
			implements OnMapReadyCallback  {
		public GoogleMap googleMap;
		public MapView mapView;

		public MapCardViewHolder(@NonNull View itemView) {
			super(itemView);
			mapView = itemView.findViewById(R.id.map);
			mapView.setClickable(false);
			if (mapView != null) { // Initialize the map
				mapView.onCreate(null);

				// Request the map; if it is not created yet, the callback is queued
				mapView.getMapAsync(this);
			}
		}

		@Override
		public void bind(Block block) {
		}

		/**
		 * The block must be bound first. An invalid location hides the map. Before the map is
		 * ready only the visibility changes, and onMapReady() calls this again once it arrives.
		 */
		public void updateMapLocation() {
			if (!block.isLocationValid()) {
				mapView.setVisibility(View.GONE);
				return;
			}

			mapView.setVisibility(View.VISIBLE);
			if (googleMap == null) return;
			LatLng loc = new LatLng(block.getLatitude(), block.getLongitude());

			// Recycled holders reuse the same map, so earlier marker and circle drawings are
			// cleared first.
			googleMap.clear();

			// Throws if CameraUpdateFactory was never initialized before the first map
			// update.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 13.0F));

			googleMap.addMarker(new MarkerOptions().position(loc));

			googleMap.addCircle(new CircleOptions().center(loc).clickable(false).radius(100.0)
					.fillColor(0x55165CE8).strokeColor(0xCC979797).strokeWidth(6.0F));

			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

		/**
		 * Map-ready callback; it may arrive after bind. It stores the map, applies settings and
		 * style, then draws the block that is bound now.
		 */
		@Override
		public void onMapReady(GoogleMap googleMap) {
			MapsInitializer.initialize(context.getApplicationContext()); // Ensure map is initialized
			this.googleMap = googleMap;

			googleMap.getUiSettings().setMapToolbarEnabled(false);

			// Load the map style from the raw resource
			MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style);
			googleMap.setMapStyle(style);

			updateMapLocation();
		}
	}

	/**
	 * This view holder displays a full card for an individual {@link Block} instance.
	 */
	public class TimeBlockViewHolder extends MapCardViewHolder
			implements SwipeableHolder {
		public CardView cardForeground;
		public TextView discardLabel;
		public TextView earningLabel;
		public TextView hours;
		public TextView durationUnitLabel;
		public TextView earnings;
		public TextView dayOfWeek;
		public TextView dayOfMonth;
		public TextView time;
		public TextView project;

		/**
		 * The edit and discard clicks cast listener to TrackedTimesHolder, so it must be one.
		 */
		public TimeBlockViewHolder(@NonNull View itemView, BlockActionListener listener) {
			super(itemView);

			cardForeground = itemView.findViewById(R.id.card_foreground);
			discardLabel = itemView.findViewById(R.id.discard_label);
			earningLabel = itemView.findViewById(R.id.earning_label);
			hours = itemView.findViewById(R.id.hours);
			durationUnitLabel = itemView.findViewById(R.id.duration_unit_label);
			earnings = itemView.findViewById(R.id.earnings);
			dayOfWeek = itemView.findViewById(R.id.day_of_week);
			dayOfMonth = itemView.findViewById(R.id.day_of_month);
			mapView = itemView.findViewById(R.id.map);
			mapView.setClickable(false);
			time = itemView.findViewById(R.id.time);
			project = itemView.findViewById(R.id.project);

			Button editButton = itemView.findViewById(R.id.edit_button);
			editButton.setOnClickListener(new EditClickListener(this, listener));

			Button ignoreButton = itemView.findViewById(R.id.ignore_button);
			ignoreButton.setOnClickListener(new DiscardClickListener(this, listener));

			project.setOnClickListener(new ProjectPickerClickListener(this));
		}

		/**
		 * The adapter that created this holder.
		 */
		public BlockCardAdapter getAdapter() {
			return BlockCardAdapter.this;
		}

		/**
		 * Updates each widget with the correct data for this block.
		 */
		@Override
		public void bind(Block block) {
			this.block = block;

			// Lengths under one hour show as minutes, for example 0.75 shows as 45.
			if (block.decimalLength() < 1) { // Show minutes instead of hours
				this.hours.setText(MoneyFormat.wholeFormat.format(block.decimalLength()*60));
				this.durationUnitLabel.setText(R.string.minutes);
			} else {
				double hours = block.decimalLength();
				this.hours.setText(MoneyFormat.decimalFormat.format(hours));
				// From 1.0 up to just under 1.1 the singular label is used; 1.1 and above use the
				// plural.
				if (hours < 1.1) {
					this.durationUnitLabel.setText(R.string.hour);
				} else {
					this.durationUnitLabel.setText(R.string.hours);
				}
			}

			this.earnings.setText(getEarningsText());
			this.dayOfWeek.setText(PayPeriods.getShortWeekdayName(block.getStart()));
			// PayPeriods.calendar is a shared static field, so setting it and reading the day must
			// stay together on one thread.
			PayPeriods.calendar.setTime(block.getStart());
			this.dayOfMonth.setText(NumberFormat.getInstance().format(PayPeriods.calendar.get(Calendar.DAY_OF_MONTH)));

			updateMapLocation();

			this.project.setText(block.getProject());

			String timeText = context.getString(R.string.block_duration,
					PayPeriods.formatTime(block.getStart()),
					PayPeriods.formatTime(block.getEnd()));
			// The whole formatted range is lowercased, including the text from the resource
			// string.
			this.time.setText(timeText.toLowerCase());
		}

		/**
		 * Calculates the dollars earned for this block and returns a String representing the
		 * correct amount of money.
		 */
		public String getEarningsText() {
			double money;
			if (block.getHourly_rate() != null && block.getHourly_rate() > 0) {
				money = block.decimalLength() * block.getHourly_rate();
			} else {
				money = block.decimalLength() * Constants.DEFAULT_HOURLY_RATE;
			}
			return MoneyFormat.formatMoney(money);
		}

		@Override
		public View getDiscardView() {
			return discardLabel;
		}

		@Override
		public View getEarningView() {
			return earningLabel;
		}

		@Override
		public View getForegroundView() {
			return cardForeground;
		}
	}

	public interface SwipeableHolder {
		View getDiscardView();
		View getEarningView();
		View getForegroundView();
	}

	//endregion
}
