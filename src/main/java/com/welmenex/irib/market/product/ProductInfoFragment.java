/*
 * Builds a product's info screen from its fragment arguments: year, length, HTML description, a
 * teaser button, genre and tag chips, and optionally a native banner ad. The teaser button plays
 * the teaser stream under the product name. Tapping a chip opens ProductsListActivity filtered by
 * that chip's value. The fragment registers itself as listener on both tag views in onCreateView
 * and clears those listeners again in onDestroy.
 */
package com.welmenex.irib.market.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.NativeBannerAdLoadListener;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.ProductTag;
import com.welmenex.irib.ui.widgets.TagView;

import ir.tapsell.sdk.nativeads.TapsellNativeBannerAdLoader;
import ir.yrajabi.BetterFragment;

import java.util.ArrayList;
import java.util.List;

public final class ProductInfoFragment extends BetterFragment implements View.OnClickListener, TagView.TagListener
{
	/**
	 * Both stay empty until the arguments fill them, and an empty teaser hides the teaser button.
	 */
	String productName = "";
	String productTeaser = "";

	/**
	 * These are kept as fields so that onDestroy can detach the listener. Each stays null when its
	 * list is missing from the arguments.
	 */
	TagView tagsView;
	TagView genresTagView;

	@Override
	public final void onTagClicked(int viewId, String value, String caption)
	{
		// An unknown view id leaves the title empty, so the caption becomes a space followed by
		// the chip caption.
		String captionTitle = "";
		switch (viewId)
		{
		case R.id.product_genres:
			captionTitle = getString(R.string.product_genres_title);
			break;

		case R.id.product_tags:
			captionTitle = getString(R.string.product_tags_title);
			break;

		default:
			break;
		}

		final Intent intent = new Intent(getActivity(), ProductsListActivity.class);
		// A genres title of "Genres" and a chip caption of "Drama" give the caption "Genres
		// Drama".
		intent.putExtra("caption", captionTitle + " " + caption);
		// Only the tag is set, so the list screen is filtered by the clicked chip's value alone.
		final ListParams listParams = new ListParams();
		listParams.tag = value;
		intent.putExtra("productsParams", listParams);
		startActivity(intent);
	}

	@Override
	public final void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.product_teaser_btn:
			AppUtils.playStreamWithCaption(getActivity(), productName, productTeaser);
			break;

		default:
			break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.fragment_product_info, container, false);

		boolean showAd = false;

		String desc = "";
		String year = "";
		String length = "";

		ArrayList<ProductTag> genres = new ArrayList<>();
		ArrayList<ProductTag> tags = new ArrayList<>();

		final Bundle bundle = getArguments();
		if (bundle != null)
		{
			productName = bundle.getString("productName");
			productTeaser = bundle.getString("productTeaser");

			desc = bundle.getString("productDesc");
			year = bundle.getString("productYear");
			length = bundle.getString("productLength");

			// Bundle.getParcelableArrayList returns null when the key is absent, which is why the
			// chip sections below check for null.
			genres = bundle.getParcelableArrayList("productGenres");
			tags = bundle.getParcelableArrayList("productTags");

			showAd = bundle.getBoolean("productShowAd");
		}

		// Year and length are converted with toLocalDigits before being placed into the format
		// strings.
		AppUtils.setTextOrHideById(rootView, R.id.product_year, String.format(getString(R.string.product_year), AppUtils.toLocalDigits(year)));

		AppUtils.setTextOrHideById(rootView, R.id.product_length, String.format(getString(R.string.product_minutes), AppUtils.toLocalDigits(length)));

		final TextView descView = (TextView) rootView.findViewById(R.id.product_description);
		descView.setMovementMethod(LinkMovementMethod.getInstance());
		// Html.fromHtml turns the description markup into styled text, and the LinkMovementMethod
		// set just before makes links in it tappable.
		AppUtils.setTextOrHide(descView, Html.fromHtml(desc));

		// The teaser button shows only when a teaser exists.
		rootView.findViewById(R.id.product_teaser_btn).setVisibility(productTeaser.isEmpty() ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.product_teaser_btn).setOnClickListener(this);

		if (genres != null)
		{
			genresTagView = (TagView) rootView.findViewById(R.id.product_genres);

			final List<TagView.TagItem> genreTags = new ArrayList<>();
			for (final ProductTag genre : genres)
				genreTags.add(new TagView.TagItem(genre.name, genre.value, getResources().getColor(
						R.color.theme_accent_alt)));

			// Genre chips use the accent color, tag chips below use the main color, and both
			// sections share the same title color and separator.
			genresTagView.setTags(genreTags, " ", getString(R.string.product_genres_title),
					getResources().getColor(R.color.secondary_text_dark));
			
			// Both tag views report to this fragment, and onTagClicked tells them apart by view
			// id.
			genresTagView.listener = this;
		}

		if (tags != null)
		{
			tagsView = (TagView) rootView.findViewById(R.id.product_tags);

			final List<TagView.TagItem> productTags = new ArrayList<>();
			for (final ProductTag tag : tags)
				productTags.add(new TagView.TagItem(tag.name, tag.value, getResources().getColor(
						R.color.theme_main_alt)));

			tagsView.setTags(productTags, " ", getString(R.string.product_tags_title),
					getResources().getColor(R.color.secondary_text_dark));
			
			tagsView.listener = this;
		}

		if (showAd)
		{
			// The ad is placed into the first child of the root, so the layout's root must be a
			// ViewGroup whose child 0 is the ad container.
			final ViewGroup adViewGroup = (ViewGroup) ((ViewGroup) rootView).getChildAt(0);
			new TapsellNativeBannerAdLoader.Builder()
					.setContentViewTemplate(
							R.layout.tapsell_small_content_banner_ad_template)
					.setAppInstallationViewTemplate(
							R.layout.tapsell_small_content_banner_ad_template)
					.loadAd(getContext(), "YOUR_TAPSELL_ZONE_ID",
							new NativeBannerAdLoadListener(adViewGroup));
		}

		return rootView;
	}

	@Override
	public final void onDestroy()
	{
		// Either field can still be null here, and the empty catch absorbs that.
		try
		{
			// set tag listeners to null while destroying
			tagsView.listener = null;
			genresTagView.listener = null;
		}
		catch (final Exception e)
		{

		}

		super.onDestroy();
	}
}
