package com.welrivex.extern.hardware;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Stand-in for the hardware module's server query (POST /hardware/serverconf/server/query with
 * cmd=queryserver), which is not part of this project. It serves on this machine at the port of
 * the URL in frm.url.hardware and answers from the setting hardware.servers ("id:name,id:name"):
 * the result is the number of servers, each item holds srv_id and srv_identifiers.
 */
public class ServerQueryStandIn implements ServletContextListener, HttpHandler
{
    private static final String QUERY_PATH = "/hardware/serverconf/server/query";

    private final ObjectMapper mapper = new ObjectMapper();

    private HttpServer server = null;

    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        try
        {
            int port = new URL(System.getProperty("frm.url.hardware")).getPort();
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext(QUERY_PATH, this);
            server.start();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("hardware stand-in cannot start", e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        if (null != server)
        {
            server.stop(0);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        BasicRequest request = mapper.readValue(exchange.getRequestBody(), BasicRequest.class);
        MapListResponse response = new MapListResponse();
        if ("queryserver".equals(request.getParams().get("cmd")))
        {
            for (String server : System.getProperty("hardware.servers", "").split(","))
            {
                String[] idAndName = server.split(":");
                if (idAndName.length == 2)
                {
                    Item item = new Item();
                    item.put("srv_id", idAndName[0].trim());
                    item.put("srv_identifiers", idAndName[1].trim());
                    response.addItem(item);
                }
            }
        }
        response.setResult(response.getItems().size());
        byte[] body = mapper.writeValueAsBytes(response);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
