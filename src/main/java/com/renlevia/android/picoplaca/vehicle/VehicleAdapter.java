/*
 * Shows each vehicle as a card with its plate, color, alarm state and next restricted date from
 * HolidayService. A date one day away gets accent styling and a tomorrow tag, and a card whose
 * plate is restricted right now gets a today tag and a different background. Clicking a card
 * toggles selectedPosition, which marks the single expanded card; its buttons report to the
 * VehicleActionListener with codes 0 edit, 1 calendar, 2 delete. The list is kept by reference,
 * and setVehicles and removeItem change it and then notify the RecyclerView.
 */
package com.renlevia.android.picoplaca.vehicle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.transition.TransitionManager;

import com.renlevia.android.picoplaca.R;
import com.renlevia.android.picoplaca.util.HolidayService;
import com.renlevia.android.picoplaca.model.Vehicle;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {

    private Context context;
    private List<Vehicle> vehicles;
    private RecyclerView recyclerView;
    /**
     * -1 means no card is expanded. At most one position is held at a time.
     */
    private int selectedPosition = -1;
    private VehicleActionListener listener;

    public VehicleAdapter(Context context, List<Vehicle> vehicles, RecyclerView recyclerView) {
        this.context = context;
        this.vehicles = vehicles;
        this.recyclerView = recyclerView;
    }

    /**
     * Counts calendar days by subtracting day-of-year numbers, so the time of day is ignored. For
     * example, if today is Dec 30 (364) in a common year and the date is Jan 2 of next year,
     * tagDay is 2 + 365 = 367 and the result is 3.
     */
    private int daysUntil(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar now = Calendar.getInstance();
        int todayDay = now.get(Calendar.DAY_OF_YEAR);
        int tagDay = calendar.get(Calendar.DAY_OF_YEAR);

        if (calendar.get(Calendar.YEAR) > now.get(Calendar.YEAR)) {
            // Adds the length of the current year (365 or 366) once when the date falls in any
            // later year.
            tagDay += now.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        return tagDay - todayDay;
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        final boolean isSelected = position == selectedPosition;
        Vehicle vehicle = vehicles.get(position);
        holder.nameText.setText(vehicle.getName());
        // If the result is null, the date text, its color, its icon and the tomorrow tag keep
        // whatever this holder last showed.
        Date nextDate = HolidayService.findNextRestrictedDate(vehicle.getPlate());
        if (nextDate != null) {
            int daysUntil = daysUntil(nextDate);

            String inDays = context.getString(R.string.in_n_days, daysUntil);

            // Formats as full weekday, day and short month, then uppercases the first character.
            // For example, "lunes, 3 feb" becomes "Lunes, 3 feb".
            String day = (String) DateFormat.format("EEEE, d MMM", nextDate);
            day = day.substring(0, 1).toUpperCase() + day.substring(1);
            // A result of exactly 1 swaps the day count for the tomorrow string and applies the
            // accent color to both the text and the icon.
            if (daysUntil == 1) {
                inDays = context.getString(R.string.tomorrow);
                // change text color
                final int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
                holder.dateText.setTextColor(accentColor);
                // change icon color
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_event_busy);
                if (icon != null) {
                    DrawableCompat.setTint(icon, accentColor);
                    holder.dateText.setCompoundDrawables(icon, null, null, null);
                    // This call replaces the previous one and gives the icon its intrinsic size as
                    // bounds.
                    holder.dateText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                }
                // show tomorrow tag
                holder.tomorrowTag.setVisibility(View.VISIBLE);
            } else {
                // Resets the styling from the tomorrow branch, because a recycled holder may still
                // carry it.
                holder.dateText.setTextColor(ContextCompat.getColor(context, android.R.color.tertiary_text_dark));
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_event_available);
                holder.tomorrowTag.setVisibility(View.GONE);
                if (icon != null) {
                    DrawableCompat.setTint(icon, Color.BLACK);
                    holder.dateText.setCompoundDrawables(icon, null, null, null);
                    holder.dateText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                }
            }
            holder.dateText.setText(context.getString(R.string.next_date, inDays, day));
        }
        String plate = String.valueOf(vehicle.getPlate());
        holder.plateText.setText(plate);
        // vehicle.getColor() must be a string that Color.parseColor accepts, such as "#RRGGBB", or
        // the call throws.
        holder.colorView.setBackgroundColor(Color.parseColor(vehicle.getColor()));
        holder.alarmTimeText.setText(vehicle.getAlarmTimeText(context));

        int alarmOnOff = R.drawable.ic_alarm_on;
        if (vehicle.isAlarmOn()) {
            // Clears only the strike-through bit and keeps the other paint flags. Both branches
            // set the flag explicitly because holders are reused.
            holder.alarmTimeText.setPaintFlags(holder.alarmTimeText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.alarmTimeText.setAlpha(1.f);
        } else {
            holder.alarmTimeText.setPaintFlags(holder.alarmTimeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.alarmTimeText.setAlpha(0.5f);
            alarmOnOff = R.drawable.ic_alarm_off;
        }
        Drawable alarmIcon = ContextCompat.getDrawable(context, alarmOnOff);
        if (alarmIcon != null) {
            DrawableCompat.setTint(alarmIcon, Color.BLACK);
            holder.alarmTimeText.setCompoundDrawables(alarmIcon, null, null, null);
            holder.alarmTimeText.setCompoundDrawablesWithIntrinsicBounds(alarmIcon, null, null, null);
        }

        //highlight box cards that are on restriction today
        if (HolidayService.isRestricted(new Date(), vehicle.getPlate())) {
            holder.todayTag.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.on_restriction_text));
            holder.itemView.setBackgroundResource(R.drawable.vehicle_on_restriction_bg);
            // Wraps the date text set earlier in this bind. When nextDate was null, it wraps the
            // holder's old text instead.
            holder.dateText.setText(context.getString(R.string.next_date_label, holder.dateText.getText()));
        } else {
            holder.todayTag.setVisibility(View.GONE);
            holder.nameText.setTextColor(ContextCompat.getColor(context, android.R.color.tertiary_text_light));
            holder.itemView.setBackgroundResource(R.drawable.bg_vehicle_item);
        }
        // Only the expanded card shows its edit, calendar and delete buttons.
        holder.actionsLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.itemView.setActivated(isSelected);
        // notifyItemChanged gets the old selection before selectedPosition changes. Clicking the selected card
        // sets selectedPosition to -1, so nothing stays selected.
        holder.itemView.setOnClickListener(view -> {
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition);
            }
            // position is the value captured when this card was bound.
            selectedPosition = isSelected ? -1 : position;
            TransitionManager.beginDelayedTransition(recyclerView);
            // Rebinds every card so that each one picks up the new isSelected value.
            notifyDataSetChanged();
        });
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_card_layout, parent, false);
        return new VehicleViewHolder(view);
    }

    /**
     * selectedPosition is not reset here, so the same index stays expanded in the new list.
     */
    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

    /**
     * position must be within the list, or List.remove throws. The item is removed first so that
     * getItemCount() passed to notifyItemRangeChanged already counts the new size. Only the selected
     * card offers delete, so no card stays selected.
     */
    public void removeItem(int position) {
        selectedPosition = -1;
        vehicles.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Looks up its views once in the constructor and reuses them on every bind.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder {

        TextView plateText;
        TextView dateText;
        TextView nameText;
        TextView alarmTimeText;
        View colorView;
        TextView todayTag;
        TextView tomorrowTag;
        LinearLayout actionsLayout;
        ImageButton calendarButton;
        Button editButton;
        Button deleteButton;

        VehicleViewHolder(View view) {
            super(view);
            plateText = view.findViewById(R.id.plateTextView);
            dateText = view.findViewById(R.id.dateTextView);
            nameText = view.findViewById(R.id.nameTextView);
            alarmTimeText = view.findViewById(R.id.alarmTimeTextView);
            colorView = view.findViewById(R.id.colorView);
            todayTag = view.findViewById(R.id.todayTagTextView);
            tomorrowTag = view.findViewById(R.id.tomorrowTagTextView);
            editButton = view.findViewById(R.id.editButton);
            deleteButton = view.findViewById(R.id.deleteButton);

            actionsLayout = view.findViewById(R.id.actionsLinearLayout);
            calendarButton = view.findViewById(R.id.calendarButton);

            // All three buttons share onActionClick, which tells them apart by comparing against
            // the button fields.
            calendarButton.setOnClickListener(this::onActionClick);
            editButton.setOnClickListener(this::onActionClick);
            deleteButton.setOnClickListener(this::onActionClick);
        }

        void onActionClick(View v) {
            int position = getAdapterPosition();
            // Does nothing when no listener is set, when the list is empty, or when the position
            // is past the end of the list.
            if (listener != null && vehicles.size() > 0 && position < vehicles.size()) {
                //0 -> edit, 1 -> calendar, 2 -> delete
                int action = 1;
                // Any view that is neither editButton nor deleteButton keeps action 1, which is
                // the calendar action.
                if (v.equals(editButton))
                    action = 0;
                else if (v.equals(deleteButton))
                    action = 2;

                try {
                    Vehicle vehicle = vehicles.get(position);
                    listener.onVehicleAction(vehicle, action, position);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e("VEHICLES_ADAPTER", e.getMessage());
                }
            }
        }
    }

    /**
     * Passing null is allowed; action clicks are then ignored.
     */
    public void setActionListener(VehicleActionListener listener) {
        this.listener = listener;
    }

    public interface VehicleActionListener {
        void onVehicleAction(Vehicle vehicle, int action, int position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return vehicles == null ? 0 : vehicles.size();
    }
}
