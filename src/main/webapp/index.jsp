<%@ page contentType="text/html; charset=UTF-8" import="uk.me.thelongmores.minecraftrecipes.database.DataStore, uk.me.thelongmores.minecraftrecipes.ui.html.Formatter" %>
<% DataStore dataStore = new DataStore("assets/recipes.db"); %>
<!DOCTYPE html>
<html>
<head><title>Minecraft Recipes</title></head>
<body>
<h1>Minecraft Recipes</h1>
<form method="get" action="index.jsp">
<input type="text" name="search"> <input type="submit" value="Search">
</form>
<%= Formatter.format(dataStore.getAllMatchingItems(Formatter.ifNull(request.getParameter("search"), ""))) %>
</body>
</html>
