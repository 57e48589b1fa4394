/*
 * Draws one wall post as a card and stacks the post's responses as sub-slides beneath it. The card
 * has a coloured header band with the avatar, name and order number, then the wrapped text, an
 * optional picture area, and a footer with like, respond and report buttons and the counts.
 * measure wraps the text once per width, caches the card height, rebuilds the sub-slides if needed
 * and adds up their heights. layout calls measure and then sets every rectangle from the top down;
 * render and updateInput only read those rectangles. The constructor asks the net manager for the
 * responses, and they appear on a later measure once the post's response list changes size.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetProvider;
import com.briradex.engine.orm.PostFeatureImage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.ui.element.Button;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.WallOverviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A wall post as a card (creator, number, text, picture, likes, buttons) with its responses
 * listed under it as PostResponseSubSlides.
 */
public class SlideWallPost extends Slide {

	public WallPost post;
	public Color bgColor;
	/**
	 * isLast is set through setIsLast; lastNotified makes the wall notification fire on the first
	 * render only.
	 */
	boolean isLast, lastNotified;
	Button respond, like, report;
	List<PostResponseSubSlide> subs = new ArrayList<PostResponseSubSlide>();
	GlyphLayout glyphs = new GlyphLayout();
	String orderString, name;
	Rectangle card = new Rectangle(), avatarBounds = new Rectangle();
	Rectangle imageArea = new Rectangle(), imageBounds = new Rectangle();
	/**
	 * measuredWidth starts at -1, so the first measure with any real width lays out the text;
	 * textHeight, textTop and cardHeight come from the last layout and measure.
	 */
	float measuredWidth = -1f, textHeight, textTop, cardHeight;
	float pad, avSize, footerHeight, imageAreaHeight, respondWidth;

	public SlideWallPost(EngineController engine, WallPost post) {
		super(engine);
		this.post = post;
		AssetProvider ap = engine.game.assetProvider;
		// The colour index is the absolute order id, so ids 3 and -3 get the same colour.
		bgColor = engine.specializer.getSpecializedColor(Math.abs(post.getOrderId()));
		// The number shown is one-based: order id 0 shows "#1".
		orderString = "#" + (post.getOrderId() + 1);
		// A post without a creator shows an empty name, and render then skips the avatar.
		name = post.getCreator() == null ? "" : post.getCreator().getTrimmedUsername();

		// Every size scales with engine.mindim; for example, mindim 720 gives pad 14.4 and avatar
		// and footer 57.6.
		pad = engine.mindim * 0.02f;
		avSize = engine.mindim * 0.08f;
		footerHeight = engine.mindim * 0.08f;
		respondWidth = engine.mindim * 0.24f;
		// Reserved from the start so the card does not grow when the picture arrives.
		imageAreaHeight = post.getImage() != null ? engine.mindim * 0.4f : 0f;

		// The buttons start at a placeholder 1x1 size; layout gives them their real bounds.
		respond = new Button(engine, 0, 0, 1, 1, false);
		respond.setTexture(ap.buttonShaded);
		// The Color copy keeps the button tint separate from bgColor.
		respond.setColor(new Color(bgColor));
		respond.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		respond.setLabel("Respond");
		respond.setTextAlignment(Align.center);
		respond.setSound(ap.buttonSound);
		respond.setWobbleReact(true);

		like = new Button(engine, 0, 0, 1, 1, true);
		like.setTexture(ap.circle);
		like.setColor(new Color(bgColor));
		like.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		like.setIcon(post.isFavorite() ? ap.starFull : ap.starEmpty);
		like.setIconShrinker(0.16f);
		like.setSound(ap.buttonSound);
		like.setWobbleReact(true);

		report = new Button(engine, 0, 0, 1, 1, true);
		report.setTexture(ap.circle);
		report.setColor(Color.YELLOW);
		report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		report.setIcon(ap.report);
		report.setIconShrinker(0.16f);
		report.setSound(ap.buttonSound);
		report.setWobbleReact(true);

		// The answer arrives later through the post's response list, which syncResponses picks up.
		engine.netManager.getResponses(post);
	}

	/** The last slide of a page tells the wall screen when it is first drawn, to page on. */
	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

	/** Rebuilds the sub-slides when the post's response list changed size. */
	private void syncResponses() {
		List<WallResponse> responses = post.getResponses();
		// Only the count is compared, so a list whose entries change but whose size stays the same
		// keeps its current sub-slides.
		if(responses.size() == subs.size()) {
			return;
		}
		// The new list is filled first and then swapped in, so subs is never seen half built.
		List<PostResponseSubSlide> rebuilt = new ArrayList<PostResponseSubSlide>();
		for(WallResponse r : responses) {
			PostResponseSubSlide sub = new PostResponseSubSlide(engine);
			sub.init(r, this);
			// getHeight is only right after a first updateUI
			sub.updateUI(0, 0, measuredWidth);
			rebuilt.add(sub);
		}
		subs = rebuilt;
	}

	@Override
	public float measure(float w) {
		// The text is wrapped again only when the width changes. The wrap width takes off four
		// pads (card inset and text inset on each side), and Math.max keeps it at least 1.
		if(w != measuredWidth) {
			measuredWidth = w;
			BitmapFont font = engine.game.assetProvider.fontMain;
			font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
			glyphs.setText(font, post.getContent() == null ? "" : post.getContent(), Color.WHITE, Math.max(1f, w - pad * 4f), Align.left, true);
			textHeight = glyphs.height;
			// Example with pad 14.4, avatar and footer 57.6, text 100 and picture area 288: 57.6 +
			// 57.6 + 100 + 57.6 + 288 + 14.4 = 575.2.
			cardHeight = pad * 4f + avSize + textHeight + footerHeight + (imageAreaHeight > 0 ? imageAreaHeight + pad : 0f);
		}
		syncResponses();
		// The slide is one pad taller than the card above and below it, plus the height of each
		// response.
		float h = cardHeight + pad * 2f;
		for(PostResponseSubSlide sub : subs) {
			h += sub.getHeight();
		}
		return h;
	}

	@Override
	public void layout(float x, float top, float w) {
		// Measuring with the same width keeps the cached heights and the sub-slides current before
		// anything is placed.
		float h = measure(w);
		bounds.set(x, top - h, w, h);
		card.set(x + pad, top - pad - cardHeight, w - pad * 2f, cardHeight);
		float cardTop = card.y + card.height;
		avatarBounds.set(card.x + pad, cardTop - pad - avSize, avSize, avSize);
		// The text starts one pad below the avatar; the picture area sits one pad below the text.
		textTop = avatarBounds.y - pad;

		if(imageAreaHeight > 0) {
			imageArea.set(card.x + pad, textTop - textHeight - pad - imageAreaHeight, card.width - pad * 2f, imageAreaHeight);
			imageBounds.set(imageArea);
			PostFeatureImage image = post.getImage();
			if(image != null && image.isLoaded) {
				// Fit the picture's aspect ratio inside the reserved area, centred.
				float ratio = image.getWidthOverHeight();
				float iw = Math.min(imageArea.width, imageArea.height * ratio);
				float ih = iw / ratio;
				imageBounds.set(imageArea.x + (imageArea.width - iw) * 0.5f, imageArea.y + (imageArea.height - ih) * 0.5f, iw, ih);
			}
		}

		// The footer sits one pad above the card's bottom edge. Like is on the left and report on
		// the right, with respond to its left after a gap of two pads.
		float fy = card.y + pad;
		like.set(card.x + pad, fy, footerHeight, footerHeight, true);
		report.set(card.x + card.width - pad - footerHeight, fy, footerHeight, footerHeight, true);
		respond.set(card.x + card.width - pad * 2f - footerHeight - respondWidth, fy, respondWidth, footerHeight, false);

		// The responses hang from the card's bottom edge, each dropped by its own marginY and then
		// by its height.
		float y = card.y;
		for(PostResponseSubSlide sub : subs) {
			sub.updateUI(card.x, y - sub.marginY, card.width);
			y -= sub.getHeight();
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta, float alpha) {
		// The cast assumes the WALL entry is a WallOverviewFragment, as ChatGame registers it.
		if(isLast && !lastNotified) {
			lastNotified = true;
			((WallOverviewFragment) engine.game.getFragment(EngineController.FragmentStateType.WALL)).notifyOfLastPostRender(post);
		}
		AssetProvider ap = engine.game.assetProvider;
		BitmapFont font = ap.fontMain;

		// White card under a header band in the post's colour.
		float bandY = avatarBounds.y - pad * 0.5f;
		batch.setColor(1, 1, 1, alpha);
		batch.draw(ap.buttonShaded, card.x, card.y, card.width, card.height);
		batch.setColor(bgColor.r, bgColor.g, bgColor.b, alpha);
		// The band runs from half a pad below the avatar up to the card's top edge, over the white
		// card.
		batch.draw(ap.buttonShaded, card.x, bandY, card.width, card.y + card.height - bandY);
		batch.setColor(1, 1, 1, alpha);
		UserCG creator = post.getCreator();
		if(creator != null) {
			creator.avatar.render(batch, delta, avatarBounds.x, avatarBounds.y, avSize);
		}

		font.getData().setScale(ap.fontScaleSmall);
		float nameX = avatarBounds.x + avSize + pad;
		float nameW = card.x + card.width - pad - nameX;
		// nameY centres the cap height on the avatar; the name is left-aligned and the order
		// number right-aligned in the same box.
		float nameY = avatarBounds.y + (avSize + font.getCapHeight()) * 0.5f;
		font.setColor(1, 1, 1, alpha);
		font.draw(batch, name, nameX, nameY, nameW, Align.left, false);
		font.draw(batch, orderString, nameX, nameY, nameW, Align.right, false);
		font.setColor(0.1f, 0.1f, 0.1f, alpha);
		font.draw(batch, post.getContent() == null ? "" : post.getContent(), card.x + pad, textTop, card.width - pad * 2f, Align.left, true);

		PostFeatureImage image = post.getImage();
		// A grey block fills the whole area until the picture loads. After loading, imageBounds is
		// the fitted rectangle from the last layout that ran after the load.
		if(image != null) {
			if(image.isLoaded) {
				batch.setColor(1, 1, 1, alpha);
				image.render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
			}
			else {
				batch.setColor(0.85f, 0.85f, 0.85f, alpha);
				batch.draw(ap.buttonShaded, imageArea.x, imageArea.y, imageArea.width, imageArea.height);
			}
		}

		// The icon is set again each frame, so a like toggled here or elsewhere shows right away.
		like.setIcon(post.isFavorite() ? ap.starFull : ap.starEmpty);
		like.renderWithAlpha(batch, delta, alpha);
		respond.renderWithAlpha(batch, delta, alpha);
		report.renderWithAlpha(batch, delta, alpha);
		font.setColor(1, 1, 1, alpha);
		respond.renderText(batch, font, 0.6f, ap.fontScaleSmall * 0.9f);

		font.getData().setScale(ap.fontScaleXSmall);
		font.setColor(0.3f, 0.3f, 0.3f, alpha);
		// The response count shown is the larger of the server count and the number of loaded
		// sub-slides.
		String counts = post.getLikeCount() + " likes  " + Math.max(post.getResponseCount(), subs.size()) + " responses";
		float countX = card.x + pad * 2f + footerHeight;
		// The counts line starts right of the like button and is cut with "..." where the respond
		// button begins.
		font.draw(batch, counts, countX, card.y + pad + (footerHeight + font.getCapHeight()) * 0.5f, 0, counts.length(),
				respond.bounds.x - pad - countX, Align.left, false, "...");

		for(PostResponseSubSlide sub : subs) {
			sub.render(batch, delta, alpha, 1f, 0f);
		}
		// The tint is reset to opaque white for whatever draws next.
		batch.setColor(1, 1, 1, 1);
	}

	@Override
	public void updateInput() {
		if(respond.checkInput()) {
			engine.wallManager.setFocusWallPost(post);
			engine.game.openFragment(EngineController.FragmentStateType.NEW_RESPONSE, true);
		}
		if(like.checkInput()) {
			// The like is flipped and the count adjusted without waiting, and Math.max keeps an
			// unlike from taking the count below 0.
			boolean favorite = !post.isFavorite();
			engine.netManager.setFavoritePost(post, favorite);
			// Shown at once; the server is not waited on.
			post.setFavorite(favorite);
			post.setLikeCount(Math.max(0, post.getLikeCount() + (favorite ? 1 : -1)));
		}
		if(report.checkInput()) {
			engine.wallManager.setFocusWallPost(post);
			engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);
			engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
		}
		PostFeatureImage image = post.getImage();
		// A picture tap counts only after loading and while no footer button is held.
		if(image != null && image.isLoaded && !respond.depressed && !like.depressed && !report.depressed && checkClick(imageBounds)) {
			SmartLog.log("SlideWallPost picture clicked, post " + post.getId());
			engine.wallManager.setFocusWallPost(post);
			engine.game.setFocusPhotoType(AssetCacher.PhotoType.POST_FEATURE);
			engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, true);
		}
		for(PostResponseSubSlide sub : subs) {
			sub.updateInput();
		}
	}

	@Override
	public void cancelInput() {
		// This clears the held state of every footer button and of each response's report button,
		// so none of them fires on a later release.
		super.cancelInput();
		respond.depressed = false;
		like.depressed = false;
		report.depressed = false;
		for(PostResponseSubSlide sub : subs) {
			sub.report.depressed = false;
		}
	}
}
