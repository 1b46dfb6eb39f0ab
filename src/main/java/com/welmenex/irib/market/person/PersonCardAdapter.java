/*
 * Shows Person cards in a RecyclerView and reports taps to a listener with the person's id, names
 * and photo. The view type comes from each person's birthday field when showLikes is set, and
 * creation and binding both use it. Type 0 uses the plain card layout and the likes text, and any
 * other type uses the alternate layout and a born-today label. Holders share the adapter's list by
 * reference to look up the tapped person.
 */
package com.welmenex.irib.market.person;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Person;

import java.util.List;

public final class PersonCardAdapter extends RecyclerView.Adapter {

    public interface OnPersonClickListener {
        void onPersonClick(View target, int personId, String name, String photo);
    }

    private List<Person> persons;
    private Context context;
    private OnPersonClickListener listener;
    private boolean showLikes;

    public PersonCardAdapter(Context context, List<Person> persons,
                             boolean showLikes, OnPersonClickListener listener) {
        this.context = context;
        this.persons = persons;
        this.showLikes = showLikes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return(persons != null ? persons.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the plain card; every other value, such as 1, inflates the alternate
        // card.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? R.layout.person_card_item : R.layout.person_card_item_alt, parent, false);

        return new PersonCardViewHolder(view, listener, persons);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonCardViewHolder vh = (PersonCardViewHolder) holder;
        Person p = persons.get(position);

        vh.nameFaView.setText(p.nameFa);
        vh.nameEnView.setText(p.nameEn);
        // the holder's view type decides between likes and the birthday label
        vh.likesView.setText(vh.getItemViewType() == 0 ? p.likesText : context.getString(R.string.person_born_today));
        vh.occupationView.setText(p.occupation);

        try {
            Glide.with(context)
                    .load(p.photo)
                    .apply(AppUtils.imageRequestOptions)
                    .into(vh.photoView);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public int getItemViewType(int position) {
        // Only when showLikes is set is the birthday string parsed as the type: "1" gives 1, while
        // null, empty or non-numeric text throws and falls back to 0. With showLikes off, every
        // card is type 0.
        if (showLikes) {
            try {
                return Integer.valueOf(persons.get(position).birthday);
            } catch (Exception e) { return 0; }
        }
        return 0;
    }

    public static final class PersonCardViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private List<Person> persons;

        // UI elements
        ImageView photoView;
        TextView nameFaView, nameEnView, occupationView, likesView;

        public OnPersonClickListener listener;

        public PersonCardViewHolder(View itemView, OnPersonClickListener listener, List<Person> persons) {
            super(itemView);
            this.persons = persons;

            photoView = (ImageView) itemView.findViewById(R.id.person_photo);
            nameFaView = (TextView) itemView.findViewById(R.id.person_name_fa);
            nameEnView = (TextView) itemView.findViewById(R.id.person_name_en);
            likesView = (TextView) itemView.findViewById(R.id.person_likes);
            occupationView = (TextView) itemView.findViewById(R.id.person_occupation);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The holder's current adapter position picks the person from the shared list, and the
            // photo view is passed as the target view.
            Person p = persons.get(getAdapterPosition());
            listener.onPersonClick(photoView, p.personId, p.nameFa, p.photo);
        }
    }

}
