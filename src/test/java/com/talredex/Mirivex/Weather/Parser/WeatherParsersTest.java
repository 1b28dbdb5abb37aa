package com.talredex.Mirivex.Weather.Parser;

import static org.junit.Assert.assertEquals;

import com.talredex.Mirivex.Weather.Parser.CurrentWeatherParser;
import com.talredex.Mirivex.Weather.Parser.ForecastWeatherParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class WeatherParsersTest {

    private static void parse(DefaultHandler parser, String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parser);
    }

    @Test
    public void eachStationGetsItsOwnConditionsAndDays() throws Exception {
        CurrentWeatherParser current = new CurrentWeatherParser();
        parse(current, "<WEATHER><STATION name='North'><CONDITION>Sunny</CONDITION><TEMP>72</TEMP></STATION>"
                + "<STATION name='South'><CONDITION>Fog</CONDITION><TEMP>60</TEMP><WIND>calm</WIND></STATION></WEATHER>");
        ForecastWeatherParser forecast = new ForecastWeatherParser();
        parse(forecast, "<FORECASTS><STATION name='North'><DAY name='Mon'><HIGH>75</HIGH><LOW>50</LOW></DAY>"
                + "<DAY name='Tue'><CONDITION>Rain</CONDITION></DAY></STATION>"
                + "<STATION name='South'><DAY name='Mon'><HIGH>66</HIGH></DAY></STATION></FORECASTS>");

        assertEquals(2, current.getParsedData().size());
        assertEquals("Fog", current.getParsedData().get(1).getCondition());
        assertEquals("calm", current.getParsedData().get(1).getWind());
        assertEquals(2, forecast.getParsedData().size());
        assertEquals(2, forecast.getParsedData().get(0).size());
        assertEquals("Tue", forecast.getParsedData().get(0).get(1).getDay());
        assertEquals("Rain", forecast.getParsedData().get(0).get(1).getCondition());
        assertEquals("South", forecast.getParsedData().get(1).get(0).getName());
        assertEquals("66", forecast.getParsedData().get(1).get(0).getHigh());
    }
}
