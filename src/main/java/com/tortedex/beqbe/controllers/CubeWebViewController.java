package com.tortedex.beqbe.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.CommentItem;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.GalleryItem;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.ListingItems;
import com.tortedex.beqbe.model.Profile;

import java.util.Date;
import java.util.Locale;

public class CubeWebViewController {

    /* *********************************************************************************************
     * PROPERTIES
     **********************************************************************************************/

    private final Context context;
    /**
     * Source of every value written into the page. Each builder method reads it directly, so it
     * must not change while the constructor runs.
     */
    private final Cube cube;
    /**
     * Category list, used only to turn the cube's category ids into translated names. It may be
     * null, which skips the category section.
     */
    private final Categories cats;
    /**
     * Read only when the script footer is written: an empty or null token makes the send button
     * open a login dialog instead of posting the comment. Because this is fixed at build time, a
     * change in login state needs a new controller and a fresh page.
     */
    private final String auth_token;
    /**
     * Accumulates the page while the constructor runs; nothing changes it after that, so
     * getHtmlCode always returns the same string.
     */
    private String htmlCode;

    /* *********************************************************************************************
     * METHODS
     **********************************************************************************************/

    public CubeWebViewController(Context context, Cube cube, Categories cats, String auth_token, boolean createExtras) {
        // Fields are assigned before any builder runs, because every builder reads cube, and the
        // comment and footer builders also read context and auth_token.
        this.context = context;
        this.cube = cube;
        this.cats = cats;
        this.auth_token = auth_token;

        // The header has to come first, since it opens html, head, body and the container div that
        // both footers close.
        htmlCode = createHtmlHeaders();

        // Ingredients are rendered in list order, so the page shows blocks in the same order as
        // cube.ingredients.
        if (cube.ingredients.size() > 0) {
            for (Ingredient ing : cube.ingredients) {
                // A null or empty kind is skipped here, which also keeps htmlFromIng from calling
                // toLowerCase on null. This check is case-sensitive while htmlFromIng lowercases
                // the kind, so a kind such as Title passes here and reaches the switch's default,
                // giving only the heading wrapper.
                if (!TextUtils.isEmpty(ing.kind) && !ing.kind.equals("title") && !ing.kind.equals("subtitle")
                        && !ing.kind.equals("header")) {
                    htmlCode = htmlCode.concat(htmlFromIng(ing));
                }
            }
        }

        // Each extra section needs createExtras and non-empty data; a cube with no similar cubes
        // gets no empty box.
        if (createExtras && !cube.similar_qubes.isEmpty()) {
            htmlCode = htmlCode.concat(createHtmlSimilarCubes());
        }

        // The category section also needs a non-null, non-empty category list, because names are
        // looked up in cats; with ids but no cats the section is omitted.
        if (createExtras && !cube.category_ids.isEmpty() && cats != null && !cats.isEmpty()) {
            htmlCode = htmlCode.concat(createHtmlCategories());
        }

        if (createExtras && !cube.tag_list.isEmpty()) {
            htmlCode = htmlCode.concat(createHtmlTags());
        }

        // Only the extras page gets the comment section and the script footer, which sets up
        // toggles and comment sending. The short footer closes the same container and body, so
        // either path gives a complete document.
        if (createExtras) {
            htmlCode = htmlCode.concat(createHtmlComments());
            htmlCode = htmlCode.concat(createHtmlFooter());
        } else
            htmlCode = htmlCode.concat(createHtmlFooterAlter());
    }

    private String createHtmlHeaders() {

        // The head holds the stylesheet links and an inline style block; the method ends by
        // opening body and the container div, which stays open until a footer closes it.
        StringBuilder htmlString = new StringBuilder("<!DOCTYPE html><html>");
        // Cabeceras
        htmlString.append("<head>");
        htmlString.append("<!-- Latest compiled and minified CSS -->\n");
        htmlString.append("<link rel=\"stylesheet\" ");
        // CDN stylesheets carry integrity hashes, so the browser refuses the file if its contents
        // do not match the hash.
        htmlString.append("href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/css/bootstrap.min.css\" ");
        htmlString.append("integrity=\"sha384-BVYiiSIFeK1dGmJRAkycuHAHRg32OmUcww7on3RYdg4Va+PmSTsz/K68vbdEjh4u\" crossorigin=\"anonymous\">");
        htmlString.append("<link rel=\"stylesheet\" ");
        htmlString.append("href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/css/bootstrap-theme.min.css\" ");
        htmlString.append("integrity=\"sha384-rHyoN1iRsVXV4nD0JutlnGaslCJuC7uwjduW9SVrLvRYooPp2bWYgmgJQIXwl/Sp\" crossorigin=\"anonymous\">");
        htmlString.append("<link rel=\"stylesheet\" ");
        htmlString.append("href=\"file:///android_asset/beqbe.css\" >");
        // Style propio
        htmlString.append("<style>");
        // The !important width caps stop wide images and videos in ingredient text from
        // overflowing the phone-width container.
        htmlString.append("img{max-width:100%!important}");
        htmlString.append("video{width:100%!important; height:auto;}");
        htmlString.append("div.similar-qubes{margin:24px 0 12px;background:#0096ca;border-radius:6px; padding:20px 4px 0px;}");
        htmlString.append("div.similar-qubes p{color:#fff;text-align:center;}");
        htmlString.append(".similar-qubes .row .col-xs-4, .listings .row .col-xs-4{padding-left:1px!important;padding-right:1px!important;}");
        htmlString.append(".similar-qubes .row, .listings .row {padding-left:13px!important;padding-right:13px!important;padding-bottom:2px;}");
        htmlString.append(".similar-qubes img, .listings img{border-radius:6px;}");
        htmlString.append(".similar-qubes a, .listings a{display:block;position:relative}");
        // Each cube thumbnail is a positioned link, and its name span sits at the bottom of it as
        // a fixed-height 40px caption that hides overflow, so long names are cut.
        htmlString.append(".similar-qubes span, .listings span{position:absolute;width:100%;left:0;bottom:0;font-size:12px;padding:4px;color:#0096ca!important;");
        htmlString.append("background: rgba(255,255,255,0.9);border-bottom-left-radius: 6px;border-bottom-right-radius: 6px;height: 40px;overflow: hidden;}");
        htmlString.append("div.comments, div.etiquetas, div.categories {margin:12px 0 12px;border-radius:6px;border:1px solid #0096ca;}");
        // The comment, tag and category lists start hidden; the footer script shows or hides them
        // when their header is tapped. With the short footer there is no script, so these lists
        // stay hidden.
        htmlString.append("div.comments .row.comments-list, div.etiquetas .row.tags-list, div.categories .row.cat-list{display:none}");
        htmlString.append("div.comments{background:#3ea8f4;}");
        htmlString.append("div.comments .comments-list {padding:12px 0px 0px;}");
        htmlString.append("div.comments .comments-list .row {margin-bottom:12px}");
        htmlString.append("div.comments .comments-list .unique-com {padding:0px 2px;}");
        htmlString.append("div.comments .comments-list .unique-com div.com-img img{width:60px;margin:0 auto;border-radius:100%;}");
        // Padding-top 30px with margin-top -30px pulls the white text box up behind the round
        // avatar, so the picture overlaps the card's top edge.
        htmlString.append("div.comments .comments-list .unique-com div.unique-com-txt{padding-top:30px;text-align:center;margin-top:-30px;width:100%;background:#fff;border-radius:6px;}");
        htmlString.append("div.comments .comments-list .unique-com div.unique-com-txt p{padding:0;color:#0096ca;font-size:14px;}");
        htmlString.append("div.comments .comments-list .unique-com div.unique-com-txt p small{color:#333;}");
        htmlString.append("div.comments .comments-list .unique-com div.unique-com-txt a{color:#333;text-decoration:none}");
        htmlString.append("div.comments div.comment-input {background: #fff;border-radius: 6px;margin: 2px;padding: 2px;}");
        htmlString.append("div.comments div.comment-input textarea{padding:4px;width:100%;background:#eaeaea;border: none;border-radius: 6px;min-height: 70px;}");
        htmlString.append("div.comments div.comment-input textarea:focus{outline-width: 0;}");
        // Styles the send-comment link as a full-width blue button under the textarea.
        htmlString.append("div.comments div.comment-input a{padding: 10px 0;background:#0096ca;display: block;color: #fff;");
        htmlString.append("text-decoration:none;text-align: center;border-radius: 6px;margin-top: 0px;width: auto;}");
        htmlString.append("div.comments p.pimg{background:#fff;border-radius:6px;position:relative;}");
        htmlString.append("p.pimg{position:relative;}");
        // The three collapsible sections share one header layout: a centred icon with a count span
        // absolutely positioned on the right.
        htmlString.append("div.comments p, div.etiquetas p, div.categories p{margin:0;text-align:center; padding:15px 0;}");
        htmlString.append("div.comments p img, div.etiquetas p img, div.categories p img{width:30px;}");
        htmlString.append("div.comments p.pimg span, div.etiquetas p.pimg span, div.categories p.pimg span{position:absolute;right: 16px;color: #0096ca;font-size: 18px;}");
        htmlString.append("div.comments p.open span, div.etiquetas p.open span, div.categories p.open span{color: #ffffff;}");
        // The open class marks a section whose list is showing, and the script adds or removes it
        // together with the icon swap.
        htmlString.append("div.comments p.open, div.etiquetas p.open, div.categories p.open{background:#0096ca;border-bottom-left-radius: 6px;border-bottom-right-radius: 6px;}");
        htmlString.append("div.etiquetas ul, div.categories ul{list-style:none;margin:0;padding:16px 10px;}");
        htmlString.append("div.etiquetas ul li, div.categories ul li{padding: 0;display:inline-block;}");
        htmlString.append("div.etiquetas ul li span, div.categories ul li span{margin: 0 16px;color:#0096ca;font-size:18px}");
        htmlString.append("div.etiquetas ul li a, div.categories ul li a{text-transform:capitalize;font-size:18px;color:#1a1a1a;}");
        htmlString.append("</style>");
        // Cuerpo
        htmlString.append("</head><body>");
        // Bootstrap's container; both footers begin with the matching closing div.
        htmlString.append("<div class=\"container\">");

        return htmlString.toString();
    }

    private String createHtmlSimilarCubes() {

        // Produces a full-width row holding a titled box of thumbnail links, three per row.
        StringBuilder htmlString = new StringBuilder("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<div class=\"similar-qubes\">");
        htmlString.append("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<p>");
        // The heading comes from a localized string resource, which is why this method needs
        // context.
        htmlString.append(context.getString(R.string.titulo_cubos_relacionados));
        htmlString.append("</p>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("<div class=\"row\">");
        for (int i  = 0; i < cube.similar_qubes.size(); i++) {
            htmlString.append("<div class=\"col-xs-4\">");
            htmlString.append("<a href=\"custom:///gotoqube-"); htmlString.append(cube.similar_qubes.get(i).attached_qube.id); htmlString.append("\">");
            htmlString.append("<img src=\""); htmlString.append(cube.similar_qubes.get(i).attached_qube.thumbnail.getThumbUrlCrop()); htmlString.append("\">");
            // Names are HTML-escaped, while the id and thumbnail URL are inserted as they are.
            htmlString.append("<span>"); htmlString.append(escapeHtml(cube.similar_qubes.get(i).attached_qube.name)); htmlString.append("</span>");
            htmlString.append("</a>");
            htmlString.append("</div>");
            // After every third item the current row is closed and a new one opened. With 5 cubes,
            // items 1 to 3 fill the first row and 4 and 5 the second; with exactly 3, an empty row
            // is opened and then closed by the first closing tag below.
            if ((i+1) % 3 == 0) {
                htmlString.append("</div>");
                htmlString.append("<div class=\"row\">");
            }
        }
        // The first of these four closing tags ends the last inner row; the rest close the box,
        // the column and the outer row.
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");

        return htmlString.toString();
    }

    private String createHtmlCategories() {

        // Produces a collapsible section: a header with icon and count, and a hidden list of
        // category links that the footer script toggles.
        StringBuilder htmlString = new StringBuilder("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<div class=\"categories\">");
        htmlString.append("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<p class=\"pimg\"><img src=\"file:///android_asset/ic_categories_off.png\"/>");
        htmlString.append("<span>(");
        // The count is the number of ids on the cube, not the number of names found in cats.
        htmlString.append(cube.category_ids.size());
        htmlString.append(")</span>");
        htmlString.append("</p>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("<div class=\"row cat-list\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<ul>");
        for (int i = 0; i < cube.category_ids.size(); i++) {
            htmlString.append("<li>");
            htmlString.append("<a href=\"custom:///category-"); htmlString.append(cube.category_ids.get(i)); htmlString.append("\">");
            // Linear search of cats for each id, stopping at the first match; an id with no match
            // gives a link with empty text.
            for (Category cat : cats) {
                if (cat.id == cube.category_ids.get(i)) {
                    // The language code from the device locale, such as es or en, selects the
                    // translation, so the shown name follows the device language.
                    String locale = Locale.getDefault().getLanguage();
                    htmlString.append(escapeHtml(cat.translations.get(locale)));
                    break;
                }
            }
            htmlString.append("</a>");
            // A middle-dot separator follows every item but the last; with 3 categories, dots
            // follow the first and second.
            if (i + 1 < cube.category_ids.size()) htmlString.append("<span>\u00b7</span>");
            htmlString.append("</li>");
        }
        htmlString.append("</ul>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");

        return htmlString.toString();
    }

    private String createHtmlTags() {

        // Same collapsible layout as the categories section, but its items are the cube's tag
        // strings.
        StringBuilder htmlString = new StringBuilder("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<div class=\"etiquetas\">");
        htmlString.append("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<p class=\"pimg\"><img src=\"file:///android_asset/ic_tags_off.png\"/>");
        htmlString.append("<span>(");
        htmlString.append(cube.tag_list.size());
        htmlString.append(")</span>");
        htmlString.append("</p>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("<div class=\"row tags-list\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<ul>");
        for (int i = 0; i < cube.tag_list.size(); i++) {
            htmlString.append("<li>");
            // The tag text is escaped both inside the href and as link text, so quotes or angle
            // brackets in a tag cannot end the attribute or inject markup.
            htmlString.append("<a href=\"custom:///etiqueta-"); htmlString.append(escapeHtml(cube.tag_list.get(i))); htmlString.append("\">");
            htmlString.append(escapeHtml(cube.tag_list.get(i)));
            htmlString.append("</a>");
            if (i + 1 < cube.tag_list.size()) htmlString.append("<span>\u00b7</span>");
            htmlString.append("</li>");
        }
        htmlString.append("</ul>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");

        return htmlString.toString();
    }

    private String createHtmlComments() {

        // Produces the collapsible comment section: header with count, hidden list of recent
        // comments, and an input box with a send button.
        StringBuilder htmlString = new StringBuilder("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<div class=\"comments\">");
        htmlString.append("<div class=\"row\">");
        htmlString.append("<div class=\"col-xs-12\">");
        htmlString.append("<p class=\"pimg\"><img src=\"file:///android_asset/ic_comments_off.png\"/>");
        htmlString.append("<span>(");
        // The badge shows comments_count, the total, while the list below only holds
        // last_comments, so the two can differ.
        htmlString.append(cube.comments_count);
        htmlString.append(")</span>");
        htmlString.append("</p>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("<div class=\"row comments-list\">");
        htmlString.append("<div class=\"col-xs-12\">");
        // comments-list-inner is where the footer's addMessageTolist prepends a newly posted
        // comment, so it stays separate from the input box.
        htmlString.append("<div class=\"comments-list-inner\">");
        // The count guards the loop: when comments_count is zero, no comments are listed even if
        // last_comments has entries.
        if (cube.comments_count > 0) {
            for (CommentItem commentItem : cube.last_comments) htmlString.append(htmlFromCom(commentItem.comment));
        }
        htmlString.append("</div>");
        htmlString.append("<div class=\"comment-input\">");
        // Tapping the textarea calls ok.resizeWebView; nothing in the page defines ok, so the
        // loading code must provide it.
        htmlString.append("<textarea id=\"user-com\" onclick=\"ok.resizeWebView();\"></textarea>");
        // The send link has no href; its click handler is attached by the footer script, so
        // without that footer the button does nothing.
        htmlString.append("<a class=\"send-comment\">");
        htmlString.append(context.getString(R.string.comentar));
        htmlString.append("</a>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");
        htmlString.append("</div>");

        return htmlString.toString();
    }

    private String createHtmlFooter() {

        // Closes the container opened in the header; scripts follow so they run after the elements
        // they bind to exist.
        StringBuilder htmlString = new StringBuilder("</div>");
        // Scripts
        htmlString.append("<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.12.4/jquery.min.js\"></script>");
        htmlString.append("<!-- Latest compiled and minified JavaScript -->\n");
        htmlString.append("<script src=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/js/bootstrap.min.js\" ");
        htmlString.append("integrity=\"sha384-Tc5IQib027qvyjSMfHjOMaLkfuWVxZxUPnCJA7l2mCWNIpG9mGCD8wGNIcPD7Txa\" crossorigin=\"anonymous\"></script>");
        // Loads the SoundCloud widget API script; nothing else in this footer uses it.
        htmlString.append("<script src=\"https://w.soundcloud.com/player/api.js\"></script>");
        // Script propio
        htmlString.append("<script type=\"text/javascript\">");
        // Video
        htmlString.append("var activated;");
        // When any video starts playing, every other video on the page is paused, so only one
        // plays at a time.
        htmlString.append("$('video').bind('play', function() {");
        htmlString.append("activated = this;");
        htmlString.append("$('video').each(function() {");
        htmlString.append("if(this != activated) this.pause();");
        htmlString.append("});");
        htmlString.append("});");
        // Categorias
        htmlString.append("var numComs ="); htmlString.append(cube.comments_count); htmlString.append(";");
        // Each header toggles its list: if hidden, show it, switch to the _on icon and add open;
        // otherwise reverse all three.
        htmlString.append("$('.categories p.pimg').click(function(){");
        htmlString.append("if($('div.row.cat-list').is(':hidden')){");
        htmlString.append("$('.categories p img').attr('src', 'file:///android_asset/ic_categories_on.png');");
        // Removing then adding open leaves exactly one open class, even if a double tap fired the
        // handler twice.
        htmlString.append("$('.categories p').removeClass('open').addClass('open');");
        htmlString.append("$('div.row.cat-list').show();");
        htmlString.append("}else{");
        htmlString.append("$('.categories p img').attr('src', 'file:///android_asset/ic_categories_off.png');");
        htmlString.append("$('.categories p').removeClass('open');");
        htmlString.append("$('div.row.cat-list').hide();");
        htmlString.append("}");
        htmlString.append("});");
        // Etiquetas
        htmlString.append("$('.etiquetas p.pimg').click(function(){");
        htmlString.append("if($('div.row.tags-list').is(':hidden')){");
        htmlString.append("$('.etiquetas p img').attr('src', 'file:///android_asset/ic_tags_on.png');");
        htmlString.append("$('.etiquetas p').removeClass('open').addClass('open');");
        htmlString.append("$('div.row.tags-list').show();");
        htmlString.append("}else{");
        htmlString.append("$('.etiquetas p img').attr('src', 'file:///android_asset/ic_tags_off.png');");
        htmlString.append("$('.etiquetas p').removeClass('open');");
        htmlString.append("$('div.row.tags-list').hide();");
        htmlString.append("}");
        htmlString.append("});");
        // Comentarios
        htmlString.append("$('.comments p.pimg').click(function(){");
        htmlString.append("if($('div.row.comments-list').is(':hidden')){");
        htmlString.append("$('.comments p img').attr('src', 'file:///android_asset/ic_comments_on.png');");
        htmlString.append("$('.comments p.pimg').removeClass('open').addClass('open');");
        // The comment list opens with a short animation, and ok.scrollToBottom runs only after it
        // ends, so the list's full height is known when scrolling.
        htmlString.append("$('div.row.comments-list').show('fast', function(){");
        htmlString.append("ok.scrollToBottom();});");
        htmlString.append("}else{");
        htmlString.append("$('.comments p img').attr('src', 'file:///android_asset/ic_comments_off.png');");
        htmlString.append("$('.comments p.pimg').removeClass('open');");
        htmlString.append("$('div.row.comments-list').hide();");
        htmlString.append("}");
        htmlString.append("});");
        // Insertar comentario
        htmlString.append("$('a.send-comment').click(function(e){");
        // preventDefault stops the anchor's default click handling from navigating.
        htmlString.append("e.preventDefault();");
        // Quitamos el margin del parent del webview
        htmlString.append("ok.removeWebViewParentMargin();");
        // Mostramos login o lo enviamos la sever
        if (TextUtils.isEmpty(auth_token)) htmlString.append("ok.showLoginDialog();");
        else htmlString.append("ok.sendCommentToServer($('#user-com').val());");
        htmlString.append("});");
        // Si ya ha comentado añadimos el comentario a la lista
        if (!TextUtils.isEmpty(auth_token)) {
            // Defined only for a signed-in user; nothing in the page calls it, so code outside the
            // page must invoke it to show a new comment locally.
            htmlString.append("function addMessageTolist(){");
            // Aumentamos el número de comentarios de la cabecera
            htmlString.append("numComs += 1;");
            // Rewrites the header badge with the new count; for example 4 becomes (5).
            htmlString.append("$(\"div.comments p.pimg span\").text('').text('('+numComs+')');");
            // Añadimos el comentario a la lista
            htmlString.append("var htmlToIns = '");         // Insertar string comentario de usuario
            htmlString.append(htmlFromComMine());
            htmlString.append("';");
            // Prepending puts the new comment above the server-loaded ones.
            htmlString.append("$('div.comments-list-inner').prepend(htmlToIns);");
            // Limpiamos el edittext
            htmlString.append("$('#user-com').val('');");
            htmlString.append("}");
        }
        htmlString.append("</script>");
        // Resto
        htmlString.append("</body></html>");

        return htmlString.toString();
    }

    private String createHtmlFooterAlter() {

        // Short footer for pages without extras: closes the container, loads jQuery and
        // Bootstrap's script, and ends the document with no inline script, so no toggles or
        // comment handling exist.
        String htmlString = "</div>";
        // Scripts
        htmlString = htmlString + "<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.12.4/jquery.min.js\"></script>";
        htmlString = htmlString+ "<!-- Latest compiled and minified JavaScript -->\n";
        htmlString = htmlString + "<script src=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.7/js/bootstrap.min.js\" ";
        htmlString = htmlString + "integrity=\"sha384-Tc5IQib027qvyjSMfHjOMaLkfuWVxZxUPnCJA7l2mCWNIpG9mGCD8wGNIcPD7Txa\" crossorigin=\"anonymous\"></script>";
        // Resto
        htmlString = htmlString + "</body></html>";

        return htmlString;
    }

    private String htmlFromComMine() {

        String htmlString = "";

        // Uses the locally stored profile of the current user. A null profile yields an empty
        // fragment, so addMessageTolist then inserts nothing but still raises the counter.
        Profile profile = ProfileController.getInstance(context).getProfile();

        if (profile != null) {
            // profId and linkId hold the same id, used for the avatar link and the name link.
            final int profId = profile.id, linkId = profile.id;
            final String profAvatar = profile.thumbnail, name = profile.name,
                    comDate = DateFormat.format("dd.MM.yyyy HH:mm", new Date()).toString();
            htmlString += "<div class=\"row\"><div class=\"col-xs-12\"><div class=\"unique-com\"><div class=\"com-img\"><a href=\"custom:///gotoprofile-"; htmlString += profId; htmlString += "\"><img class=\"img-responsive comment-user-avatar\" src=\"";
            // The thumbnail value is inserted as it is, with no escaping.
            htmlString += profAvatar;
            htmlString += "\"></a></div><div class=\"unique-com-txt\"><p><small><a href=\"custom:///gotoprofile-"; htmlString += linkId; htmlString += "\">";
            htmlString += escapeHtml(name);
            // This piece closes the surrounding JavaScript string literal, concatenates the
            // textarea's text escaped in the browser through jQuery's text().html(), and reopens
            // the literal, so the typed comment is read when addMessageTolist runs.
            htmlString += "</a></small><br>'+$('<div>').text($('#user-com').val()).html()+'<br><small>";
            htmlString += comDate;
            htmlString += "</small></p></div></div></div></div>";
        }

        return htmlString;
    }

    private String htmlFromCom(Comment comment) {

        String htmlString  = "";

        // Reads the author through a two-level profile chain and the avatar through
        // getThumbUrlCrop; any null along that chain throws and aborts page building.
        final int profId = comment.profile.profile.id, linkId = comment.profile.profile.id;
        final String profAvatar = comment.profile.profile.thumbnail.getThumbUrlCrop(), name = comment.profile.profile.name,
                comTxt = comment.text, comDate = DateFormat.format("dd.MM.yyyy HH:mm", comment.created_at).toString();
        htmlString += "<div class=\"row\"><div class=\"col-xs-12\"><div class=\"unique-com\"><div class=\"com-img\"><a href=\"custom:///gotoprofile-"; htmlString += profId; htmlString += "\"><img class=\"img-responsive comment-user-avatar\" src=\"";
        htmlString += profAvatar;
        htmlString += "\"></a></div><div class=\"unique-com-txt\"><p><small><a href=\"custom:///gotoprofile-"; htmlString += linkId; htmlString += "\">";
        htmlString += escapeHtml(name);
        htmlString += "</a></small><br>";
        // Both the author name and comment text are escaped, unlike the ingredient text case,
        // which inserts its text as markup.
        htmlString += escapeHtml(comTxt);
        htmlString += "<br><small>";
        htmlString += comDate;
        htmlString += "</small></p></div></div></div></div>";

        return htmlString;
    }

    private String htmlFromIng(Ingredient ing) {

        // Every ingredient block is a full-width row with an h5 heading (empty when there is no
        // title), closed after the switch; an early return of "" drops the whole block, heading
        // included.
        StringBuilder htmlFromIng = new StringBuilder("<div class=\"row\">");
        htmlFromIng.append("<div class=\"col-xs-12\">");
        htmlFromIng.append("<h5>");
        if(!TextUtils.isEmpty(ing.title)) htmlFromIng.append(escapeHtml(ing.title));
        htmlFromIng.append("</h5>");
        
        // El tipo se compara sin distinguir mayúsculas
        switch(ing.kind.toLowerCase(Locale.ROOT)) {
            case "text":
                if(!TextUtils.isEmpty(ing.text)){
                    // Text ingredients are inserted without escaping, so their content is rendered
                    // as HTML markup.
                    htmlFromIng.append(ing.text);
                }
                break;
                
            case "carousel":
                // With no local file, the image set comes from the cube's galleries, matched by
                // element_id; with a local file only that one image is shown.
                if(TextUtils.isEmpty(ing.filePath)) {
                    if (cube.galleries == null)  return "";
                    for(GalleryItem gal : cube.galleries){
                        // Only the first gallery whose id matches and which has at least one file
                        // is used; if none matches, the block holds only its heading.
                        if(gal.gallery.id == ing.element_id ){
                            if(gal.gallery.file_names.size() > 0){

                                // The gallery's element_id becomes the carousel's DOM id, which
                                // the indicators and arrows target as #<id>.
                                htmlFromIng.append("<div id=\""); htmlFromIng.append(ing.element_id); htmlFromIng.append("\" class=\"carousel slide\">");

                                //Indicadores
                                htmlFromIng.append("<!-- Indicators -->\n");

                                // Indicators appear only for two or more images; with 3 files they
                                // are slide-to 0 (marked active), 1 and 2.
                                if(gal.gallery.file_names.size() > 1){
                                    htmlFromIng.append("<ol class=\"carousel-indicators\">\n");
                                    for(int i  = 0; i < gal.gallery.file_names.size(); i++){
                                        if( i == 0 ){
                                            htmlFromIng.append("<li data-target=\"#");
                                            htmlFromIng.append(ing.element_id); htmlFromIng.append("\" data-slide-to=\"0\" class=\"active\"></li>\n");
                                        }else{
                                            htmlFromIng.append("<li data-target=\"#");
                                            htmlFromIng.append(ing.element_id); htmlFromIng.append("\" data-slide-to=\"");
                                            htmlFromIng.append(i);
                                            htmlFromIng.append("\"></li>\n");
                                        }
                                    }
                                    htmlFromIng.append("</ol>\n");
                                }

                                // Imagenes
                                htmlFromIng.append("<div class=\"carousel-inner\" role=\"listbox\">\n");

                                for(int i = 0; i < gal.gallery.file_names.size(); i++){
                                    // Bootstrap shows only the item marked active, so exactly the
                                    // first slide gets it; without it the carousel would show
                                    // nothing.
                                    if(i == 0){
                                        htmlFromIng.append("<div class=\"item active\">\n");
                                    }else{
                                        htmlFromIng.append("<div class=\"item\">\n");
                                    }

                                    // An image with a url becomes a link to it; the closing tag
                                    // below checks the same condition, keeping the markup
                                    // balanced.
                                    if(!TextUtils.isEmpty(gal.gallery.file_names.get(i).url)){
                                        htmlFromIng.append("<a href=\"");
                                        htmlFromIng.append(gal.gallery.file_names.get(i).url);
                                        htmlFromIng.append("\">\n");
                                    }

                                    htmlFromIng.append("<img class=\"img-responsive center-block\"  src=\"");
                                    htmlFromIng.append(gal.gallery.file_names.get(i).getMaxUrl());
                                    htmlFromIng.append("\" alt=\"\">\n");

                                    if(!TextUtils.isEmpty(gal.gallery.file_names.get(i).url)){
                                        htmlFromIng.append("</a>\n");
                                    }

                                    htmlFromIng.append("<div class=\"carousel-caption\">\n");
                                    htmlFromIng.append("</div>");

                                    htmlFromIng.append("</div>");
                                }

                                htmlFromIng.append("</div>");

                                if(gal.gallery.file_names.size() > 1){
                                    htmlFromIng.append("<a class=\"left carousel-control\" href=\"#");
                                    htmlFromIng.append(ing.element_id);
                                    // Inline styles override Bootstrap's gradient backgrounds on
                                    // the arrow areas, leaving just the chevrons.
                                    htmlFromIng.append("\" role=\"button\" data-slide=\"prev\" style=\"background: none !important; filter: none !important; progid:none !important;\">\n");

                                    htmlFromIng.append("<span class=\"glyphicon glyphicon-chevron-left\" aria-hidden=\"true\"></span>\n");
                                    htmlFromIng.append("<span class=\"sr-only\">Previous</span>\n");
                                    htmlFromIng.append("</a>");
                                    htmlFromIng.append("<a class=\"right carousel-control\" href=\"#");
                                    htmlFromIng.append(ing.element_id);
                                    htmlFromIng.append("\" role=\"button\" data-slide=\"next\" style=\"background: none !important; filter: none !important; progid:none !important;\">\n");

                                    htmlFromIng.append("<span class=\"glyphicon glyphicon-chevron-right\" aria-hidden=\"true\"></span>\n");
                                    htmlFromIng.append("<span class=\"sr-only\">Next</span>\n");
                                    htmlFromIng.append("</a>");
                                }
                                htmlFromIng.append("</div>");
                                // This break leaves the gallery loop, not the switch, so later
                                // matching galleries are ignored.
                                break;
                            }
                        }
                    }
                } else {
                    // A local image gets a bare carousel-inner with one active item; there is no
                    // outer carousel div, so Bootstrap adds no sliding or controls.
                    htmlFromIng.append("<div class=\"carousel-inner\" role=\"listbox\">\n");
                    htmlFromIng.append("<div class=\"item active\">\n");
                    htmlFromIng.append("<img class=\"img-responsive center-block\"  src=\"file:///");
                    htmlFromIng.append(ing.filePath);
                    htmlFromIng.append("\" alt=\"\">\n");
                    htmlFromIng.append("</div>");
                    htmlFromIng.append("</div>");
                }
                break;
            case "audio":
                // Audio needs a local file or a text reference; with neither, the whole block is
                // dropped. The local file wins when both exist.
                if(TextUtils.isEmpty(ing.filePath) && TextUtils.isEmpty(ing.text)) return "";
                htmlFromIng.append("<audio style=\"width:100%\" controls>");
                htmlFromIng.append("<source src=\"");

                if(!TextUtils.isEmpty(ing.filePath)){
                    htmlFromIng.append("file:///"); htmlFromIng.append(ing.filePath);
                }else {
                    // Remote audio is resolved from the text through getOriginalUrl, and the
                    // result is inserted without escaping.
                    htmlFromIng.append(ing.getOriginalUrl(ing.text));
                }

                htmlFromIng.append("\" >");
                htmlFromIng.append("Your browser does not support the audio element.");
                htmlFromIng.append("</audio>");
                break;

            case "music":
            case "slideshare":
                // Slideshare carga la url que tenga la configuración
                if(TextUtils.isEmpty(ing.text)) return "";
                htmlFromIng.append("<iframe height=\"250\" width=\"100%\" scrolling=\"no\" frameborder=\"no\" src=\"");
                // A configs.url without a leading http, such as //host/path, gets a scheme added:
                // https: when the text mentions mixcloud.com, http: otherwise.
                if(!TextUtils.isEmpty(ing.text) && !ing.configs.url.startsWith("http")) {
                    if (ing.text.contains("mixcloud.com")) htmlFromIng.append("https:");
                    else htmlFromIng.append("http:");
                }
                htmlFromIng.append(escapeHtml(ing.configs.url));
                htmlFromIng.append("\"></iframe>");
                break;

            case "video":

                // Controller y poster
                if(TextUtils.isEmpty(ing.filePath) && !TextUtils.isEmpty(ing.text)){
                    // Si no es una url de internet
                    if(!ing.text.startsWith("http://") && !ing.text.startsWith("https://")){
                        if(ing.configs != null && !TextUtils.isEmpty(ing.configs.url)){
                            // The poster is a fixed conversion URL with configs.url inserted at
                            // %s, asking for an image no larger than 1024 by 1024.
                            htmlFromIng.append("<video preload=\"auto\" controls"); htmlFromIng.append(" poster=\""); htmlFromIng.append(String.format("https://d1t35hkz8sx2bl.cloudfront.net/api/file/%s/convert?w=1024&h=1024&fit=max", ing.configs.url)); htmlFromIng.append("\">");

                        }else if(!TextUtils.isEmpty(ing.filePath)) {
                            htmlFromIng.append("<video preload=\"auto\" controls"); htmlFromIng.append(" poster=\"file:///"); htmlFromIng.append(ing.filePath); htmlFromIng.append("\">");

                        }else {
                            htmlFromIng.append("<video preload=\"auto\" controls>");
                        }

                        htmlFromIng.append("<source src=\"");
                        // The source is resolved from the text reference through getOriginalUrl.
                        htmlFromIng.append(ing.getOriginalUrl(ing.text));
                        htmlFromIng.append("\"  />");
                        htmlFromIng.append("</video>");

                    // Si la url es de internet se embebe el reproductor externo
                    }else if(ing.text.contains("youtu")){
                        String[] paths;
                        if(!ing.text.contains("?")){
                            paths = ing.text.split("/");
                        }else{
                            paths = ing.text.split("\\?v=");
                        }

                        String youtubeId;
                        if(paths[paths.length - 1].contains("&")){
                            youtubeId = paths[paths.length - 1].split("&")[0];
                        }else{
                            youtubeId = paths[paths.length - 1];
                        }

                        htmlFromIng.append("<iframe scrolling=\"no\" width=\"100%\" height=\"250\" frameborder=\"0\" src=\"https://www.youtube.com/embed/");
                        htmlFromIng.append(youtubeId);
                        htmlFromIng.append("\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>");

                    }else if(ing.text.contains("dailymotion")){
                        String[] paths = ing.text.split("/");
                        String dailymotioEndPath = paths[paths.length - 1];
                        String dailymotionId = dailymotioEndPath.split("_")[0];

                        htmlFromIng.append("<iframe frameborder=\"0\" width=\"100%\" height=\"250\" src=\"https://www.dailymotion.com/embed/video/");
                        htmlFromIng.append(dailymotionId);
                        htmlFromIng.append("\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>");

                    }else if(ing.text.contains("vimeo")){
                        String[] paths = ing.text.split("/");
                        String vimeoId = paths[paths.length - 1];

                        htmlFromIng.append("<iframe width=\"100%\" height=\"250\" frameborder=\"0\" ");
                        htmlFromIng.append("src=\"https://player.vimeo.com/video/");
                        htmlFromIng.append(vimeoId);
                        htmlFromIng.append("\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>");
                    }
                }else {

                    // Local case: filePath, when present, is used both as poster and as a possible
                    // source.
                    if (!TextUtils.isEmpty(ing.filePath)) {
                        htmlFromIng.append("<video preload=\"auto\" controls"); htmlFromIng.append(" poster=\"file:///"); htmlFromIng.append(ing.filePath); htmlFromIng.append("\">");

                    } else {
                        htmlFromIng.append("<video preload=\"auto\" controls>");
                    }

                    htmlFromIng.append("<source src=\"file:///");
                    // && binds tighter than ||, so filePath is the source when it is set and does
                    // not end in .jpg, or when videoPath is empty; otherwise videoPath. A filePath
                    // of clip.jpg with videoPath clip.mp4 gives clip.mp4, while a filePath of
                    // clip.mp4 gives clip.mp4 directly.
                    if (!TextUtils.isEmpty(ing.filePath) && !ing.filePath.endsWith(".jpg") || TextUtils.isEmpty(ing.videoPath)) {
                        htmlFromIng.append(ing.filePath);
                    } else {
                        htmlFromIng.append(ing.videoPath);
                    }

                    htmlFromIng.append("\"  />");
                    htmlFromIng.append("</video>");
                }

                break;

            case "slideshareaaa":
                htmlFromIng.append(ing.configs.url);
                break;

            case "rrss":
                if(TextUtils.isEmpty(ing.text)) return "";

                // Lista de urls en un array JSON
                JsonParser parser = new JsonParser();
                // The text must be JSON; Gson throws on malformed input, and the exception leaves
                // the constructor with no page built.
                JsonElement elem = parser.parse(ing.text);
                htmlFromIng.append("<div class=\"rrss-container\">");
                // Anything other than an array, such as an object, gives an empty rrss-container.
                if(elem.isJsonArray()){
                    JsonArray arrayRRSS = elem.getAsJsonArray();
                    for (int i = 0; i < arrayRRSS.size(); i++) {
                        // Each array element must be a JSON primitive; getAsString throws for an
                        // object or array element.
                        String redLink = arrayRRSS.get(i).getAsString();

                        htmlFromIng.append("<div class=\"user-links\">");
                        htmlFromIng.append("<a class=\"fa-stack user-links__icon\" href=\""); htmlFromIng.append(escapeHtml(redLink)); htmlFromIng.append("\">");

                        if (redLink.startsWith("https://twitter.com")||redLink.startsWith("https://www.twitter.com")
                                ||redLink.startsWith("http://twitter.com")||redLink.startsWith("http://www.twitter.com")
                                ||redLink.startsWith("twitter.com")||redLink.startsWith("www.twitter.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-twitter\"></i>");

                        }else if(redLink.startsWith("https://facebook.com")||redLink.startsWith("https://www.facebook.com")
                                ||redLink.startsWith("http://facebook.com")||redLink.startsWith("http://www.facebook.com")
                                ||redLink.startsWith("facebook.com")||redLink.startsWith("www.facebook.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-facebook\"></i>");

                        }else if(redLink.startsWith("https://linkedin.com")||redLink.startsWith("https://www.linkedin.com")
                                ||redLink.startsWith("http://linkedin.com")||redLink.startsWith("http://www.linkedin.com")
                                ||redLink.startsWith("linkedin.com")||redLink.startsWith("www.linkedin.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-linkedin\"></i>");

                        }else if(redLink.startsWith("https://instagram.com")||redLink.startsWith("https://www.instagram.com")
                                ||redLink.startsWith("http://instagram.com")||redLink.startsWith("http://www.instagram.com")
                                ||redLink.startsWith("instagram.com")||redLink.startsWith("www.instagram.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-instagram\"></i>");

                        }else if(redLink.startsWith("https://pinterest.com")||redLink.startsWith("https://www.pinterest.com")
                                ||redLink.startsWith("http://pinterest.com")||redLink.startsWith("http://www.pinterest.com")
                                ||redLink.startsWith("pinterest.com")||redLink.startsWith("www.pinterest.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-pinterest\"></i>");

                        }else if(redLink.startsWith("https://flickr.com")||redLink.startsWith("https://www.flickr.com")
                                ||redLink.startsWith("http://flickr.com")||redLink.startsWith("http://www.flickr.com")
                                ||redLink.startsWith("flickr.com")||redLink.startsWith("www.flickr.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-flickr\"></i>");

                        }else if(redLink.startsWith("https://tumblr.com")||redLink.startsWith("https://www.tumblr.com")
                                ||redLink.startsWith("http://tumblr.com")||redLink.startsWith("http://www.tumblr.com")
                                ||redLink.startsWith("tumblr.com")||redLink.startsWith("www.tumblr.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-tumblr\"></i>");

                        }else if(redLink.startsWith("https://youtube.com")||redLink.startsWith("https://www.youtube.com")
                                ||redLink.startsWith("http://youtube.com")||redLink.startsWith("http://www.youtube.com")
                                ||redLink.startsWith("youtube.com")||redLink.startsWith("www.youtube.com")
                                ||redLink.startsWith("https://youtu.be")||redLink.startsWith("https://www.youtu.be")
                                ||redLink.startsWith("http://youtu.be")||redLink.startsWith("http://www.youtu.be")
                                ||redLink.startsWith("youtu.be")||redLink.startsWith("www.youtu.be")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-youtube\"></i>");

                        }else if(redLink.startsWith("https://plus.google.com")||redLink.startsWith("https://plus.google.com")
                                ||redLink.startsWith("plus.google.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-google-plus\"></i>");

                        }else if(redLink.startsWith("https://www.beqbe.com")||redLink.startsWith("https://beqbe.com")
                                ||redLink.startsWith("http://beqbe.com")||redLink.startsWith("http://www.beqbe.com")
                                ||redLink.startsWith("beqbe.com")) {
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-google-plus\"></i>");

                        }else{
                            // Any link not matched by a known prefix gets the generic link icon;
                            // the href itself is always written, escaped.
                            htmlFromIng.append("<i class=\"fa fa-stack-2x icon-link\"></i>");
                        }
                        htmlFromIng.append("</a></div>");
                    }
                }
                htmlFromIng.append("</div>");

                break;
            case"related-qubes":
            {
                // Renders the thumbnails of the listing whose id equals element_id, three per row,
                // in the same way as the similar-cubes box.
                if (cube.listings == null) return "";
                htmlFromIng.append("<div class=\"listings\">");
                for (ListingItems list : cube.listings) {
                    // A listing is used only if it matches and has cubes; the first one that does
                    // ends the search, and with none the listings div is left empty.
                    if (list.listing.id == ing.element_id &&
                            list.listing.qubes.size() > 0) {
                        htmlFromIng.append("<div class=\"row\">");
                        for (int i = 0; i < list.listing.qubes.size(); i++) {
                            htmlFromIng.append("<div class=\"col-xs-4\">");
                            htmlFromIng.append("<a style=\"display:block\" href=\"custom:///gotoqube-");
                            htmlFromIng.append(list.listing.qubes.get(i).attached_qube.id);
                            htmlFromIng.append("\"><img src=\"");
                            htmlFromIng.append(list.listing.qubes.get(i).attached_qube.thumbnail.getThumbUrlCrop());
                            htmlFromIng.append("\">");
                            htmlFromIng.append("<span>");
                            htmlFromIng.append(escapeHtml(list.listing.qubes.get(i).attached_qube.name));
                            htmlFromIng.append("</span>");
                            htmlFromIng.append("</a>");
                            htmlFromIng.append("</div>");

                            // Rows split after every third cube, as in the similar-cubes section;
                            // with 6 cubes an empty trailing row is opened and then closed.
                            if ((i + 1) % 3 == 0) {
                                htmlFromIng.append("</div>");
                                htmlFromIng.append("<div class=\"row\">");
                            }
                        }
                        htmlFromIng.append("</div>");
                        break;
                    }
                }
                htmlFromIng.append("</div>");
            }
            break;
            case "banner":
            {
                // A banner needs a configs asset image; without one the block, heading included,
                // is dropped. configs itself is assumed non-null here.
                if(ing.configs.asset == null) return "";
                String bannerUrl = ing.configs.url;
                if(!TextUtils.isEmpty(bannerUrl)){
                    if(!bannerUrl.contains("http")){
                        bannerUrl = "http://" + bannerUrl;
                    }
                    htmlFromIng.append("<a href=\"");
                    htmlFromIng.append(bannerUrl);
                    htmlFromIng.append("\">\n");
                }
                htmlFromIng.append("<img class=\"img-responsive center-block\"  src=\"");
                htmlFromIng.append(ing.configs.asset.getMaxUrl());
                htmlFromIng.append("\" alt=\"\">\n");
                // The link is closed under the same condition that opened it, keeping the markup
                // balanced when there is no URL.
                if(!TextUtils.isEmpty(bannerUrl)){
                    htmlFromIng.append("</a>\n");
                }
            }
            // The banner block has no break of its own and falls through to here; the default case
            // only breaks, so unknown kinds keep just the heading.
            default:
                break;
        }

        // Closes the column and row opened at the top of this method.
        htmlFromIng.append("</div></div>");

        return htmlFromIng.toString();
    }

    public String getHtmlCode() {
        // Returns the page built by the constructor; there is no way to rebuild it on this
        // instance.
        return htmlCode;
    }

    private static String escapeHtml(String text) {
        // TextUtils.htmlEncode escapes <, >, &, ' and ", so the result is safe to place in element
        // text or a quoted attribute. Null passes through as null, and StringBuilder.append or
        // string + then writes the text null.
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
