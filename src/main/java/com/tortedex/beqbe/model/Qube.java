/*
 * Serializable data holder for one qube: a single entity whose type value tells products, profiles
 * and catalogues apart, and which nests other qubes as its creator, recent boxers and recent
 * friends. Every field is read and written through plain snake_case accessors, and the lists of
 * galleries, listings, boxes, links and ingredients stay null until a caller sets them. The lookup
 * helpers walk those lists in order, so the matching list must be set before they are called.
 * getQubeUrl combines the id and a slug of the name into a link under the controller's API base.
 */
package com.tortedex.beqbe.model;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.util.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Default Java serialization writes every non-transient field, so each nested type stored here
 * must itself be serializable for serializing a qube to succeed.
 */
public class Qube implements Serializable {
	
	/**
	 * The version id is fixed so serialized qubes stay readable across builds; changing it makes
	 * qubes serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -7474480509775957129L;
	
	/**
	 * These are the values compared against type. Use the constants rather than literal text,
	 * because CATALOG holds the text Catalogue.
	 */
	public static String PRODUCT = "Product";
	public static String PROFILE = "Profile";
	public static String CATALOG = "Catalogue";

	// Propiedades explícitas del qube
	private Long id;
	/**
	 * Free text: nothing in this class checks it against PRODUCT, PROFILE or CATALOG.
	 */
	private String type;
	private String name;
	private String description;
	/**
	 * This is the full asset object; thumbnail_id further down holds only an id, and the class
	 * never keeps the two in step.
	 */
	private Asset thumbnail;
	private Integer privacy_level;
	private CreatorUser creator_user;
	private Date updated_at;
	private List<Qube> last_boxers;
	private int ratings_count;
	private String scrape_url;
	private List<String> tag_list;
	/**
	 * The creator is held as a whole qube, separate from creator_user and creator_profile_id, and
	 * each of these three is set on its own.
	 */
	private Qube creator;
	
	// Propiedades no explícitamente en el qube
	private Boolean verified;
	private Long views;
	private Boolean draft;
	private List<Long> category_ids;
	private Date content_modified_at;
	private Double average_rating;
	private int subscriptions_count;	// Número de Qubes que sigue
	private int friendships_count;		// Número de amigos
	private List<Qube> last_friends;	// Últimos amigos
	private int comments_count;			// Número de comentarios dirigidos a él
	private List<Comment> last_comments;// Últimos comentarios
	private Boolean business;
	private Layout layout;
	private Banner banner;
	private Long creator_profile_id;
	private Long layout_id;
	private Long source_id;
	private Date scraped_at;
	
	// Hay que solicitarlo
	private List<Gallery> galleries;
	private List<Listing> listings;
	private List<Box> boxes;
	private List<Link> links;
	private List<Ingredient> ingredients;

	/**
	 * This holds only the id of the thumbnail asset and is set independently of the thumbnail
	 * object, so a caller changing one must update the other itself.
	 */
	private Long thumbnail_id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getSource_id() {
		return source_id;
	}

	public void setSource_id(long source_id) {
		this.source_id = source_id;
	}

	public int getPrivacy_level() {
		return privacy_level;
	}

	public void setPrivacy_level(int privacy_level) {
		this.privacy_level = privacy_level;
	}

	public Boolean getBusiness() {
		return business;
	}

	public void setBusiness(Boolean business) {
		this.business = business;
	}

	public Date getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	public Date getContent_modified_at() {
		return content_modified_at;
	}

	public void setContent_modified_at(Date content_modified_at) {
		this.content_modified_at = content_modified_at;
	}

	public Boolean getDraft() {
		return draft;
	}

	public void setDraft(Boolean draft) {
		this.draft = draft;
	}

	public long getLayout_id() {
		return layout_id;
	}

	public void setLayout_id(long layout_id) {
		this.layout_id = layout_id;
	}

	public Boolean getVerified() {
		return verified;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	public long getCreator_profile_id() {
		return creator_profile_id;
	}

	public void setCreator_profile_id(long creator_profile_id) {
		this.creator_profile_id = creator_profile_id;
	}

	public Asset getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Asset thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Long getViews() {
		return views;
	}

	public void setViews(Long views) {
		this.views = views;
	}

	public CreatorUser getCreator_user() {
		return creator_user;
	}

	public void setCreator_user(CreatorUser creator_user) {
		this.creator_user = creator_user;
	}
	
	public List<String> getTag_list() {
		return tag_list;
	}

	public void setTag_list(List<String> tag_list) {
		this.tag_list = tag_list;
	}

	public String getScrape_url() {
		return scrape_url;
	}

	public void setScrape_url(String scrape_url) {
		this.scrape_url = scrape_url;
	}

	public List<Long> getCategory_ids() {
		return category_ids;
	}

	public void setCategory_ids(List<Long> category_ids) {
		this.category_ids = category_ids;
	}

	public Date getScraped_at() {
		return scraped_at;
	}

	public void setScraped_at(Date scraped_at) {
		this.scraped_at = scraped_at;
	}

	public Qube getCreator() {
		return creator;
	}

	public void setCreator(Qube creator) {
		this.creator = creator;
	}

	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}


	public List<Gallery> getGalleries() {
		return galleries;
	}

	public void setGalleries(List<Gallery> galleries) {
		this.galleries = galleries;
	}

	public List<Listing> getListings() {
		return listings;
	}

	public void setListings(List<Listing> listings) {
		this.listings = listings;
	}

	public List<Box> getBoxes() {
		return boxes;
	}

	public void setBoxes(List<Box> boxes) {
		this.boxes = boxes;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public List<Ingredient> getIngredients() {
		return ingredients;
	}

	public void setIngredients(List<Ingredient> ingredients) {
		this.ingredients = ingredients;
	}

	public List<Qube> getLast_boxers() {
		return last_boxers;
	}

	public void setLast_boxers(List<Qube> last_boxers) {
		this.last_boxers = last_boxers;
	}

	public double getAverage_rating() {
		return average_rating;
	}

	public void setAverage_rating(double average_rating) {
		this.average_rating = average_rating;
	}

	public int getRatings_count() {
		return ratings_count;
	}

	public void setRatings_count(int ratings_count) {
		this.ratings_count = ratings_count;
	}

	public int getFriendships_count() {
		return friendships_count;
	}

	public void setFriendships_count(int friendships_count) {
		this.friendships_count = friendships_count;
	}

	public int getSubscriptions_count() {
		return subscriptions_count;
	}

	public void setSubscriptions_count(int subscriptions_count) {
		this.subscriptions_count = subscriptions_count;
	}

	public List<Qube> getLast_friends() {
		return last_friends;
	}

	public void setLast_friends(List<Qube> last_friends) {
		this.last_friends = last_friends;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public List<Comment> getLast_comments() {
		return last_comments;
	}

	public void setLast_comments(List<Comment> last_comments) {
		this.last_comments = last_comments;
	}

	public Long getThumbnail_id() {
		return thumbnail_id;
	}

	public void setThumbnail_id(Long thumbnail_id) {
		this.thumbnail_id = thumbnail_id;
	}
	
	/**
	 * Linear search that returns the first gallery whose id equals galleryId, or null when none
	 * matches. The galleries list must have been set, because the loop reads it directly.
	 */
	public Gallery getGallery(long galleryId) {
		for (Gallery g : galleries) {
			if (g.getId() == galleryId)
				return g;
		}
		return null;
	}

	/**
	 * Same lookup as getGallery, but over listings: the first listing whose id matches wins,
	 * otherwise the result is null. The listings list must be set beforehand.
	 */
	public Listing getListing(long listingId) {
		for (Listing l : listings) {
			if (l.getId() == listingId)
				return l;
		}
		return null;
	}
	
	/**
	 * Returns the qubes of the first box flagged highlighted, so later highlighted boxes are
	 * ignored. The result is null when no box is highlighted, and boxes must be set beforehand.
	 */
	public List<Qube> getShowcaseContent() {
		for (Box b : boxes) {
			if (b.getHighlighted())
				return b.getQubes();
		}
		return null;
	}

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}
	
	public String getQubeUrl() {
		
		// Working on a local copy leaves the name field itself unchanged by the slug building
		// below.
		String qubeName = name;
		
		System.out.println("ANTES: " + qubeName);
		
		// The name is lowercased and trimmed, then each space, dot and comma becomes a hyphen
		// before accents are stripped. For example, "My Shop, Ltd." becomes my-shop--ltd-, because
		// the comma and the space after it each yield a hyphen. The name must be non-null here.
		qubeName = StringUtils.removeAccents(qubeName.toLowerCase().trim().replace(' ', '-').replace('.', '-').replace(',', '-'));
		
		System.out.println("DESPUES: " + qubeName);
		
		// With id 42, the query becomes show=42- followed by the slug, appended to API_URL and /?.
		return WSController.API_URL + "/?show=" + this.id + "-" + qubeName;
	}
}
