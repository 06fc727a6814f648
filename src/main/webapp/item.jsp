<%@ page contentType="text/html; charset=UTF-8" import="uk.me.thelongmores.minecraftrecipes.database.DataStore, uk.me.thelongmores.minecraftrecipes.model.Item, uk.me.thelongmores.minecraftrecipes.ui.html.Formatter" %>
<%
DataStore dataStore = new DataStore("assets/recipes.db");
Item item = dataStore.getItem(Integer.parseInt(request.getParameter("item")));
%>
<!DOCTYPE html>
<html>
<head><title>Minecraft Recipes</title></head>
<body>
<p><a href="index.jsp">Search</a></p>
<h1><%= Formatter.format(item) %></h1>
<img src="ItemImage?item=<%= item.getId() %>">
<h2>What makes this?</h2>
<%= Formatter.formatRecipesWhichMakeItem(dataStore, item.getId()) %>
<h2>What can I make?</h2>
<%= Formatter.formatRecipesMadeFromItem(dataStore, item.getId()) %>
</body>
</html>
