/*
 * Wraps a remote JSON web API as blocking calls on one shared RestTemplate. getController lazily
 * creates the single instance. It gives that instance a RestTemplate with a 20-second connect
 * timeout and appends string, form and Gson converters, so getController is the entry point before
 * any request method runs. Each request method builds its URL from API_URL, a resource path and
 * usually an auth_token query parameter taken from UserController, then sends one GET, POST, PUT
 * or DELETE and catches any Exception by printing its stack trace. Failures reach callers only as
 * a null result or Boolean false, though work done before a try block, such as reading ids from
 * arguments, can still throw.
 */
package com.tortedex.beqbe.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.tortedex.beqbe.gson.adapters.StringArrayTypeAdapter;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.AssetRequestWrapper;
import com.tortedex.beqbe.model.AssetResponse;
import com.tortedex.beqbe.model.Banner;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.model.BoxList;
import com.tortedex.beqbe.model.BusinessInfo;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.CategoryList;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.CommentList;
import com.tortedex.beqbe.model.CommentRequest;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.ConversationList;
import com.tortedex.beqbe.model.ConversationRequest;
import com.tortedex.beqbe.model.ConversationRequestWrapper;
import com.tortedex.beqbe.model.Denounce;
import com.tortedex.beqbe.model.Device;
import com.tortedex.beqbe.model.FPAsset;
import com.tortedex.beqbe.model.FriendshipRequest;
import com.tortedex.beqbe.model.FriendshipRequestWrapper;
import com.tortedex.beqbe.model.Gallery;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.LibraryRecordList;
import com.tortedex.beqbe.model.LibraryRecordRequest;
import com.tortedex.beqbe.model.Link;
import com.tortedex.beqbe.model.LinkRequestWrapper;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.MessageList;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.QubeIdRequestWrapper;
import com.tortedex.beqbe.model.QubeIngredientsRequestWrapper;
import com.tortedex.beqbe.model.QubeList;
import com.tortedex.beqbe.model.QubeRequestWrapper;
import com.tortedex.beqbe.model.SignupRequest;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.model.UserRequestWrapper;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Request methods run synchronously on the caller's thread and share the template held in rest.
 * None of them writes a field, so calls keep no state between them apart from that template and
 * API_URL.
 */
public class WSController {

	/**
	 * Base of every URL built here. It is public, static and not final, so reassigning it changes
	 * the host for all later requests, including those from the existing instance.
	 */
	public static String API_URL = "https://api.service.example";
	/**
	 * Single instance, created on the first getController call and not replaced afterwards by the
	 * code here.
	 */
	private static WSController CONTROLLER;
	/**
	 * Set only by getController. An instance made with new WSController() has a null template, so
	 * each request on it fails inside its try and yields null, false, or nothing for the void
	 * methods.
	 */
	RestTemplate rest;
	/**
	 * Holds the Gson returned by initialiceTemplate, the same instance the JSON converter was
	 * given, so it applies the same Date and String[] adapters.
	 */
	Gson gson;

	/**
	 * Builds a Gson with custom adapters for Date and String[] values and wraps it in a converter
	 * that accepts only application/json with UTF-8. It then appends string, form and JSON
	 * converters after whatever the template already holds. RestTemplate picks the first converter
	 * in list order that handles a type, so these are used only where no earlier converter
	 * applies. Calling this twice on one template appends a second set.
	 */
	public Gson initialiceTemplate(RestTemplate rest) {
		GsonHttpMessageConverter converter = new GsonHttpMessageConverter();
		Charset utf8 = Charset.forName("UTF-8");
		List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();
		supportedMediaTypes.add(new MediaType("application", "json", utf8));

		// Converters are appended to the list the template returns, and that list is then set back
		// on the template, keeping the existing converters in front.
		List<HttpMessageConverter<?>> mc = rest.getMessageConverters();
		converter.setSupportedMediaTypes(supportedMediaTypes);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
		gsonBuilder.registerTypeAdapter(String[].class, new StringArrayTypeAdapter());
		Gson gson = gsonBuilder.create();

		mc.add(new StringHttpMessageConverter());
		mc.add(new FormHttpMessageConverter());
		mc.add(converter);

		// Without this the converter would use its own default Gson and ignore the two registered
		// adapters.
		converter.setGson(gson);
		rest.setMessageConverters(mc);

		return gson;

	}

	/**
	 * Appends a form converter and then a string converter, without the JSON converter or the Gson
	 * adapters that initialiceTemplate adds.
	 */
	public void initialiceTemplatePost(RestTemplate rest) {

		List<HttpMessageConverter<?>> mc = rest.getMessageConverters();
		mc.add(new FormHttpMessageConverter());
		mc.add(new StringHttpMessageConverter());
		rest.setMessageConverters(mc);

	}

	/**
	 * Backs the template with an Apache HttpComponents request factory whose connect timeout is
	 * 20000 ms, or 20 seconds. No read timeout is set here, so a slow response is bounded only by
	 * the factory's defaults.
	 */
	public RestTemplate getDefaultRestTemplate() {

		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
		requestFactory.setConnectTimeout(20000);

		return new RestTemplate(requestFactory);
	}

	/**
	 * Returns a new header set on each call, declaring a JSON body and asking for a JSON reply.
	 * The exchange calls below pass it along, while the getForObject and postForObject calls do
	 * not use it.
	 */
	public HttpHeaders getRequestHeaders() {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.APPLICATION_JSON);
		requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
		return requestHeaders;
	}

	/*
	 * 
	 * 
	 * 
	 * HOME
	 */

	public List<Qube> getQubesAtPage(int page) {
		// QubeList is assigned straight to List<Qube>, so it is a List of Qube. The result stays
		// null when the request throws, and this listing sends no auth token, unlike
		// getQubesAtPageLogued.
		List<Qube> list = null;
		String url = API_URL + "/qubes?page=" + page;

		try {
			QubeList response = rest.getForObject(url, QubeList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same listing as getQubesAtPage, but with the user's token and either a category filter or
	 * type=T. Page 2 with categoryId 5 yields /qubes?page=2&auth_token=<token>&cat=5, while
	 * categoryId 0 yields /qubes?page=2&auth_token=<token>&type=T, so the two filters are never
	 * sent together.
	 */
	public List<Qube> getQubesAtPageLogued(int page, long categoryId) {
		List<Qube> list = null;
		String url = API_URL + "/qubes?page=" + page;
		url += "&auth_token=" + UserController.getController().getToken();

		if (categoryId != 0) {
			url += "&cat=" + categoryId;
		} else {
			url += "&type=T";
		}

		try {
			QubeList response = rest.getForObject(url, QubeList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/*
	 * 
	 * 
	 * 
	 * QUBE WS
	 */

	public Qube getQube(long qubeId) {
		Qube response = null;
		String url = WSController.API_URL + "/qubes/" + qubeId;

		// The token is added only for a logged-in user, and with '?' because this URL has no query
		// string yet. Anonymous callers fetch the same path without a token.
		if (UserController.getController().isUserLogued()) {
			url += "?auth_token=" + UserController.getController().getToken();
		}
		try {
			response = rest.getForObject(url, Qube.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * PUT with headers but no body. The decoded LibraryRecord reply is discarded, so the result is
	 * true unless the call threw, and by RestTemplate's default error handling an error status
	 * throws too.
	 */
	public Boolean updateQubeLastAccess(long id) {
		Boolean b = true;
		String url = WSController.API_URL + "/library/" + id + "/update_last_access?auth_token=" + UserController.getController().getToken();

		try {
			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<LibraryRecord> requestEntity = new HttpEntity<LibraryRecord>(requestHeaders);

			rest.exchange(url, HttpMethod.PUT, requestEntity, LibraryRecord.class);
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;

	}

	public Boolean addQubeToLibrary(Qube qube) {
		Boolean b = true;
		String url = WSController.API_URL + "/library";
		url += "?auth_token=" + UserController.getController().getToken();

		// The body nests a QubeIdRequestWrapper holding only the qube's id inside a
		// LibraryRecordRequest, so no other qube fields are sent. The id is read before the try,
		// so a null qube throws to the caller instead of returning false.
		LibraryRecordRequest request = new LibraryRecordRequest();
		QubeIdRequestWrapper library_record = new QubeIdRequestWrapper();
		library_record.setQube_id(qube.getId());
		request.setLibrary_record(library_record);

		try {
			rest.postForObject(url, request, LibraryRecord.class);
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}

		return b;

	}

	public Boolean deleteQubeFromLibrary(long qubeId) {
		Boolean b = true;

		// DELETE addressed by the qube id under /library, with no body; any failure turns into
		// false.
		String url = WSController.API_URL + "/library/" + qubeId + "?auth_token=" + UserController.getController().getToken();

		try {
			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<LibraryRecord> requestEntity = new HttpEntity<LibraryRecord>(requestHeaders);

			rest.exchange(url, HttpMethod.DELETE, requestEntity, LibraryRecord.class);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}

		return b;
	}

	public Boolean editQube(Qube qube) {
		Boolean b = true;

		// The id is read outside the try, so a null qube throws to the caller instead of returning
		// false.
		String url = WSController.API_URL + "/qubes/" + qube.getId() + "?auth_token=" + UserController.getController().getToken();

		// Uses the same QubeRequestWrapper that createQube and editFullQube send, but this variant
		// discards the returned Qube and reports only success.
		QubeRequestWrapper request = new QubeRequestWrapper(qube);

		try {
			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<QubeRequestWrapper> requestEntity = new HttpEntity<QubeRequestWrapper>(request, requestHeaders);
			rest.exchange(url, HttpMethod.PUT, requestEntity, Qube.class);
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;

	}

	/*
	 * 
	 * 
	 * COMMENTS WS
	 */

	public List<Comment> getQubeComments(long qubeId) {
		// No auth token is sent for this read of a qube's comments.
		List<Comment> list = null;
		String url = WSController.API_URL + "/qubes/" + qubeId + "/comments";

		try {

			CommentList response = rest.getForObject(url, CommentList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Comment> getQubeCommentsPrevious(long qubeId, long commentId) {
		List<Comment> list = null;
		// Reads /comments/{commentId}/previous, keyed by a comment id the caller already holds,
		// again without a token.
		String url = WSController.API_URL + "/qubes/" + qubeId + "/comments/" + commentId + "/previous";

		try {

			CommentList response = rest.getForObject(url, CommentList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Comment> getCommentsByConversationId(long conversationId) {
		List<Comment> list = null;
		String url = WSController.API_URL + "/conversations/" + conversationId + "/comments";
		// Unlike the qube comment reads, the conversation comment reads carry the auth token.
		url += "?auth_token=" + UserController.getController().getToken();

		try {

			CommentList response = rest.getForObject(url, CommentList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Comment> getPreviousCommentsByConversationId(long conversationId, long commentId) {
		List<Comment> list = null;
		// Same conversation path with /comments/{commentId}/previous placed before the token
		// query.
		String url = WSController.API_URL + "/conversations/" + conversationId + "/comments/" + commentId + "/previous";
		url += "?auth_token=" + UserController.getController().getToken();

		try {

			CommentList response = rest.getForObject(url, CommentList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public Boolean sendCommentForQube(Comment comment, long qubeId) {
		Boolean b = true;
		String url = WSController.API_URL + "/qubes/" + qubeId + "/comments?auth_token=" + UserController.getController().getToken();

		try {

			// The comment is wrapped in a CommentRequest before posting, and the Comment in the
			// reply is ignored.
			CommentRequest request = new CommentRequest();
			request.setComment(comment);
			rest.postForObject(url, request, Comment.class);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	public Boolean sendCommentForConversation(Comment comment, long conversationId) {
		Boolean b = true;

		String url = WSController.API_URL + "/conversations/" + conversationId + "/comments?auth_token=" + UserController.getController().getToken();

		try {

			// Same CommentRequest wrapper as sendCommentForQube, posted under the conversation
			// instead of a qube.
			CommentRequest request = new CommentRequest();
			request.setComment(comment);
			rest.postForObject(url, request, Comment.class);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	public Boolean deleteComment(long commentId, long qubeId) {
		Boolean b = true;
		// Arguments arrive as (commentId, qubeId), but the path puts the qube first:
		// deleteComment(7, 3) targets /qubes/3/comments/7.
		String url = WSController.API_URL + "/qubes/" + qubeId + "/comments/" + commentId + "?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Comment> requestEntity = new HttpEntity<Comment>(requestHeaders);

			rest.exchange(url, HttpMethod.DELETE, requestEntity, Comment.class);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	/*
	 * 
	 * 
	 * BOX WS
	 */

	public List<Box> getBoxes() {
		List<Box> list = null;

		// Box listing needs the token, unlike the qube and comment reads that send none.
		String url = WSController.API_URL + "/boxes?auth_token=" + UserController.getController().getToken();

		try {
			BoxList response = rest.getForObject(url, BoxList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public Boolean addBox(Box b) {
		Boolean response = true;

		String url = WSController.API_URL + "/boxes?auth_token=" + UserController.getController().getToken();
		try {
			// The Box itself is the JSON body, with no request wrapper, unlike the qube, user and
			// link writes.
			rest.postForObject(url, b, Box.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}
		return response;

	}

	public Boolean addQubeToBox(Qube qube, Box b) {
		Boolean response = true;

		// b.getId() is read before the try, so a null box throws to the caller. The whole qube
		// object is posted as the body, not just its id.
		String url = WSController.API_URL + "/boxes/" + b.getId() + "/qubes?auth_token=" + UserController.getController().getToken();
		try {
			rest.postForObject(url, qube, Qube.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}
		return response;

	}

	public Boolean deleteQubeFromBox(Qube qube, Box b) {
		Boolean response = true;

		// Both ids are read before the try. The path /boxes/{boxId}/qubes/{qubeId} removes one
		// qube from one box.
		String url = WSController.API_URL + "/boxes/" + b.getId() + "/qubes/" + qube.getId() + "?auth_token=" + UserController.getController().getToken();
		try {
			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Qube> requestEntity = new HttpEntity<Qube>(requestHeaders);

			rest.exchange(url, HttpMethod.DELETE, requestEntity, Qube.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}
		return response;

	}

	public Boolean editBox(Box b) {
		Boolean response = true;

		String url = WSController.API_URL + "/boxes/" + b.getId() + "?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			// Unlike the bodyless PUT and DELETE entities elsewhere, this one carries the box as
			// its body.
			HttpEntity<Box> requestEntity = new HttpEntity<Box>(b, requestHeaders);

			rest.exchange(url, HttpMethod.PUT, requestEntity, Box.class);

		} catch (Exception e) {
			response = false;

			e.printStackTrace();
		}
		return response;

	}

	public Boolean deleteBox(long id) {
		Boolean response = true;

		String url = WSController.API_URL + "/boxes/" + id + "?auth_token=" + UserController.getController().getToken();

		try {
			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Box> requestEntity = new HttpEntity<Box>(requestHeaders);

			rest.exchange(url, HttpMethod.DELETE, requestEntity, Box.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * 
	 * 
	 * Friendship WS
	 */
	public List<LibraryRecord> getQubeFriends(long qubeId) {
		List<LibraryRecord> list = null;
		// No token is sent for the friend list, and entries decode as LibraryRecord rather than
		// Qube.
		String url = WSController.API_URL + "/qubes/" + qubeId + "/friends";

		try {
			LibraryRecordList response = rest.getForObject(url, LibraryRecordList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * 
	 * 
	 * USER WS
	 */

	public User signUp(SignupRequest userRequest) {

		String url = WSController.API_URL + "/users";
		User user = null;
		// Sets mobile to 1 on the caller's user before sending. This runs before the try, so a
		// request without a user throws to the caller, and the value stays on the object even if
		// the post fails.
		userRequest.getUser().setMobile(1);

		try {

			User userWithId = rest.postForObject(url, userRequest, User.class);
			// The returned User is the caller's own object from the request, with only the id
			// copied from the server's reply.
			user = userRequest.getUser();
			user.setId(userWithId.getId());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	public User login(String email, String password) {
		User user = null;

		String url = WSController.API_URL + "/users/api_login";

		try {

			// Credentials go as a form-encoded body, written by a form converter, instead of as
			// JSON.
			MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
			map.add("email", email);
			map.add("password", password);

			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
			HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(map, headers);

			// The trailing empty string is a URI variable, but the URL has no placeholders, so it
			// does not change the request.
			ResponseEntity<User> response = rest.exchange(url, HttpMethod.POST, request, User.class, "");

			user = response.getBody();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	public BusinessInfo getBusinessInfo() {

		BusinessInfo response = null;
		String url = WSController.API_URL + "/business/users/info?auth_token=" + UserController.getController().getToken();

		try {
			response = rest.getForObject(url, BusinessInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	public Link addLink(Link link) {
		Link response = null;
		String url = WSController.API_URL + "/me/links?auth_token=" + UserController.getController().getToken();

		// The link is wrapped before sending, and the server's copy is returned, or null on
		// failure.
		LinkRequestWrapper request = new LinkRequestWrapper(link);

		try {

			response = rest.postForObject(url, request, Link.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	public Boolean deleteLink(Link link) {
		Boolean b = true;
		// link.getId() is read outside the try, so a null link throws instead of giving false.
		String url = WSController.API_URL + "/me/links/" + link.getId() + "?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Link> requestEntity = new HttpEntity<Link>(requestHeaders);

			rest.exchange(url, HttpMethod.DELETE, requestEntity, Link.class);

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;

	}

	public List<Category> getCategories() {
		List<Category> list = null;
		// No auth token is sent for the category list.
		String url = WSController.API_URL + "/categories";

		try {
			CategoryList response = rest.getForObject(url, CategoryList.class);
			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public User loginWithUser(User user) {
		User userResponse = null;

		String url = WSController.API_URL + "/users/api_login";

		try {

			// Posts to the same endpoint as login, but sends the User as a serialized object
			// instead of a form.
			userResponse = rest.postForObject(url, user, User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userResponse;
	}

	public Boolean editUser(User user) {
		Boolean b = true;
		// Edits via /me, so the target user comes from the token, not from the user's id.
		String url = WSController.API_URL + "/me?auth_token=" + UserController.getController().getToken();

		UserRequestWrapper request = new UserRequestWrapper(user);

		try {
			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<UserRequestWrapper> requestEntity = new HttpEntity<UserRequestWrapper>(request, requestHeaders);
			rest.exchange(url, HttpMethod.PUT, requestEntity, User.class);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}

		return b;

	}

	public Boolean requestFriendship(Qube qube) {
		Boolean b = true;

		String url = WSController.API_URL + "/friendships?auth_token=" + UserController.getController().getToken();

		// The request carries only the qube's id, wrapped twice, and qube.getId() runs before the
		// try.
		FriendshipRequestWrapper request = new FriendshipRequestWrapper(new FriendshipRequest(qube.getId()));

		try {

			rest.postForObject(url, request, LibraryRecord.class);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}

		return b;

	}

	public Boolean acceptFriendship(Qube qube) {

		Boolean b = true;
		// Accept, delete and reject all address the friendship by the qube's id. Accept and reject
		// are PUTs to sub-paths, and delete is a DELETE on the base path.
		String url = WSController.API_URL + "/friendships/" + qube.getId() + "/accept?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Qube> requestEntity = new HttpEntity<Qube>(requestHeaders);

			rest.exchange(url, HttpMethod.PUT, requestEntity, Qube.class);

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}

	public Boolean deleteFriendship(Qube qube) {
		Boolean b = true;

		String url = WSController.API_URL + "/friendships/" + qube.getId() + "?auth_token=" + UserController.getController().getToken();
		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Qube> requestEntity = new HttpEntity<Qube>(requestHeaders);

			rest.exchange(url, HttpMethod.DELETE, requestEntity, Qube.class);

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	public Boolean rejectFriendship(Qube qube) {
		Boolean b = true;
		String url = WSController.API_URL + "/friendships/" + qube.getId() + "/reject?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Qube> requestEntity = new HttpEntity<Qube>(requestHeaders);

			rest.exchange(url, HttpMethod.PUT, requestEntity, Qube.class);

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;

	}

	/*
	 * 
	 * 
	 * 
	 * CONVERSATIONS
	 */

	public List<Conversation> getConversations() {
		List<Conversation> list = null;
		String url = WSController.API_URL + "/conversations?auth_token=" + UserController.getController().getToken();

		try {

			ConversationList response = rest.getForObject(url, ConversationList.class);

			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Conversation> getUnreadConversations() {
		List<Conversation> list = null;
		String url = WSController.API_URL + "/conversations?auth_token=" + UserController.getController().getToken();
		// Same endpoint as getConversations with unread=true added. The separator is '&' because
		// the token already opened the query string.
		url += "&unread=true";

		try {

			ConversationList response = rest.getForObject(url, ConversationList.class);

			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Conversation> getMoreConversations(Date exceptFrom, Date exceptTo) {
		List<Conversation> list = null;
		String url = WSController.API_URL + "/conversations/more";

		// A new formatter on each call, fixed to UTC, writes both dates as year/month/day, a
		// literal T, hour:minute:second and a literal Z. A Date is formatted by its instant, so
		// the device's own zone does not shift the result.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Both bounds are formatted before the try, so a null Date throws to the caller.
		url += "?except_from=" + dateFormat.format(exceptFrom);
		url += "&except_to=" + dateFormat.format(exceptTo);
		url += "&auth_token=" + UserController.getController().getToken();

		try {

			ConversationList response = rest.getForObject(url, ConversationList.class);

			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public Boolean createConversation(ConversationRequest conversation) {
		Boolean b = true;
		String url = WSController.API_URL + "/conversations?auth_token=" + UserController.getController().getToken();

		// The request is placed in a ConversationRequestWrapper, and the created Conversation in
		// the reply is discarded.
		ConversationRequestWrapper request = new ConversationRequestWrapper();
		request.setConversation(conversation);

		try {

			rest.postForObject(url, request, Conversation.class);

		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	/*
	 * 
	 * 
	 * 
	 * MY MESSAGES
	 */

	public List<Message> getMessages() {
		List<Message> list = null;

		String url = WSController.API_URL + "/messages/system?auth_token=" + UserController.getController().getToken();

		try {

			MessageList response = rest.getForObject(url, MessageList.class);

			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Message> getUnreadMessages() {
		List<Message> list = null;
		String url = WSController.API_URL + "/messages/system?auth_token=" + UserController.getController().getToken();
		// Same system-message endpoint with unread=true appended after the token.
		url += "&unread=true";

		try {

			MessageList response = rest.getForObject(url, MessageList.class);

			list = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public Boolean markAsRidden(long messageId) {
		Boolean b = true;
		String url = WSController.API_URL + "/messages/" + messageId + "/mark_as_read?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();

			// POST with no body, with the reply read as plain text, so any response body is taken
			// without JSON parsing.
			HttpEntity<String> requestEntity = new HttpEntity<String>(requestHeaders);

			rest.exchange(url, HttpMethod.POST, requestEntity, String.class);

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}

	/**
	 * SEARCH
	 * 
	 * 
	 * 
	 */

	public List<Qube> searchQubes(String query, Boolean searchQubes, Boolean searchProfiles, int page) {
		List<Qube> qubes = null;

		// query is passed as a URI variable, so it is encoded. searchQubes and searchProfiles must be
		// non-null, because they are unboxed outside the try.
		String url = WSController.API_URL + "/qubes?page=" + page + "&" + "q={q}";

		// Only one flag set narrows the type: (true, false) adds type=Q and (false, true) adds
		// type=P, while both true or both false send no type parameter.
		if (searchQubes && !searchProfiles) {
			url += "&type=Q";
		}

		else if (!searchQubes && searchProfiles) {
			url += "&type=P";
		}

		try {

			// The query fills the {q} placeholder as a URI variable; the rest of this URL has no
			// placeholders.
			QubeList response = rest.getForObject(url, QubeList.class, query);
			qubes = response;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return qubes;
	}

	/**
	 * 
	 * 
	 * LIBRARY
	 * 
	 */

	public List<LibraryRecord> loadLibrary() {

		List<LibraryRecord> list = null;
		// Reads the current user's library as the same LibraryRecordList type that getQubeFriends
		// uses.
		String path = API_URL + "/library?auth_token=" + UserController.getController().getToken();

		try {
			LibraryRecordList response = rest.getForObject(path, LibraryRecordList.class);
			list = response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * GENERAL
	 * 
	 * 
	 */

	public Boolean denounceQube(Denounce d) {
		Boolean response = true;

		String url = API_URL + "/helpdesk?auth_token=" + UserController.getController().getToken();

		try {
			// The Denounce is posted as is to /helpdesk, and the reply is ignored.
			rest.postForObject(url, d, Denounce.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}

		return response;
	}

	public Boolean registerDevice(Device d) {
		Boolean response = true;

		String url = API_URL + "/devices?auth_token=" + UserController.getController().getToken();

		try {

			// The Device is posted unwrapped, and only success or failure is reported.
			rest.postForObject(url, d, Device.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}

		return response;
	}

	public Boolean unregisterDevice(Device d) {

		Boolean response = true;
		// The device is removed under the current user's id, with its token and kind added as
		// further query parameters. d.getToken() and d.getKind() run before the try, so a null
		// device throws to the caller.
		String url = API_URL + "/devices/" + UserController.getController().getUserId();
		url += "?auth_token=" + UserController.getController().getToken();
		url += "&token=" + d.getToken();
		url += "&kind=" + d.getKind();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Device> requestEntity = new HttpEntity<Device>(requestHeaders);

			rest.exchange(url, HttpMethod.DELETE, requestEntity, Device.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}

		return response;
	}

	public Asset createAsset(Asset asset) {

		Asset response = null;
		String url = WSController.API_URL + "/app_assets?auth_token=" + UserController.getController().getToken();
		// Only the asset's fp_id is sent, inside an FPAsset and AssetRequestWrapper. Other asset
		// fields are not part of the request.
		AssetRequestWrapper request = new AssetRequestWrapper(new FPAsset(asset.getFp_id()));
		try {

			HttpHeaders headers = getRequestHeaders();

			HttpEntity<AssetRequestWrapper> requestEntity = new HttpEntity<AssetRequestWrapper>(request, headers);

			// A null reply makes the following lines throw, and the catch turns that into a null
			// result.
			AssetResponse assetResponse = rest.postForObject(url, request, AssetResponse.class);

			// A fresh Asset is built from the reply's id and fp_id, so the caller's asset is left
			// unchanged and only these two fields are set.
			response = new Asset();
			response.setId(assetResponse.getId());
			response.setFp_id(assetResponse.getFp_id());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	public Qube createQube(Qube qube) {
		Qube qubeResponse = null;
		String url = WSController.API_URL + "/qubes?auth_token=" + UserController.getController().getToken();

		QubeRequestWrapper wrapper = new QubeRequestWrapper(qube);

		try {

			// Returns the server's Qube, or null on failure; the caller's object is not updated.
			qubeResponse = rest.postForObject(url, wrapper, Qube.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return qubeResponse;
	}

	public Qube editFullQube(Qube qube) {

		Qube qubeResponse = null;
		// Same PUT as editQube, but the updated Qube from the reply is returned instead of a
		// Boolean.
		String url = WSController.API_URL + "/qubes/" + qube.getId() + "?auth_token=" + UserController.getController().getToken();

		QubeRequestWrapper wrapper = new QubeRequestWrapper(qube);

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<QubeRequestWrapper> requestEntity = new HttpEntity<QubeRequestWrapper>(wrapper, requestHeaders);

			ResponseEntity<Qube> response = rest.exchange(url, HttpMethod.PUT, requestEntity, Qube.class);

			qubeResponse = response.getBody();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return qubeResponse;

	}

	public Gallery createGallery(Qube qube) {
		Gallery gallery = null;

		String url = WSController.API_URL + "/qubes/" + qube.getId() + "/galleries?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			// POST with no body: the gallery is created from the qube id in the path alone, and
			// the decoded Gallery is returned.
			HttpEntity<Gallery> requestEntity = new HttpEntity<Gallery>(requestHeaders);
			ResponseEntity<Gallery> response = rest.exchange(url, HttpMethod.POST, requestEntity, Gallery.class);

			gallery = response.getBody();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return gallery;

	}

	public Boolean addAssetToGallery(Asset asset, Gallery gallery) {

		Boolean response = true;
		// The asset is attached by the id in the path with a bodyless PUT, and both ids are read
		// before the try.
		String url = WSController.API_URL + "/galleries/" + gallery.getId() + "/assets/" + asset.getId() + "";
		url += "?auth_token=" + UserController.getController().getToken();

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<Asset> requestEntity = new HttpEntity<Asset>(requestHeaders);
			rest.exchange(url, HttpMethod.PUT, requestEntity, Asset.class);

		} catch (Exception e) {
			response = false;
			e.printStackTrace();
		}
		return response;
	}

	public Qube editIngredients(Qube qube, List<Ingredient> ingredients) {

		Qube qubeResponse = null;
		String url = WSController.API_URL + "/qubes/" + qube.getId();
		url += "?auth_token=" + UserController.getController().getToken();

		// Same /qubes/{id} PUT as editQube, but the body holds only the ingredient list, wrapped
		// in QubeIngredientsRequestWrapper.
		QubeIngredientsRequestWrapper request = new QubeIngredientsRequestWrapper(ingredients);

		try {

			HttpHeaders requestHeaders = getRequestHeaders();
			HttpEntity<QubeIngredientsRequestWrapper> requestEntity = new HttpEntity<QubeIngredientsRequestWrapper>(request, requestHeaders);
			ResponseEntity<Qube> response = rest.exchange(url, HttpMethod.PUT, requestEntity, Qube.class);

			qubeResponse = response.getBody();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return qubeResponse;

	}

	public void sendBannerPrint(Banner banner) {
		String url = WSController.API_URL + "/banners/" + banner.getId() + "/print";
		url += "?auth_token=" + UserController.getController().getToken();
		try {

			// The reply is decoded as a plain Object and dropped. The method is void, so a failed
			// report is only printed.
			rest.getForObject(url, Object.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendBannerClick(Banner banner, String place) {

		// place goes into the query as given, ahead of the token. Like the print report, this
		// gives the caller no result.
		String url = WSController.API_URL + "/banners/" + banner.getId() + "/click?place=" + place;
		url += "&auth_token=" + UserController.getController().getToken();
		try {
			rest.getForObject(url, Object.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Synchronized, so concurrent first calls create one instance. CONTROLLER is read only here,
	 * so no caller receives the instance before its template and Gson are set.
	 */
	public static synchronized WSController getController() {
		if (CONTROLLER == null) {
			CONTROLLER = new WSController();
			CONTROLLER.rest = CONTROLLER.getDefaultRestTemplate();
			CONTROLLER.gson = CONTROLLER.initialiceTemplate(CONTROLLER.rest);
		}

		return CONTROLLER;
	}

}
