CREATE TABLE table_params_web(_id integer primary key autoincrement, web_param_code text not null unique, web_param_name text not null);
INSERT INTO table_params_web(web_param_code, web_param_name) VALUES
('lat', 'Latitude'), ('lng', 'Longitude'), ('device', 'Device code'), ('devname', 'Device name'), ('username', 'User'),
('d', 'Last update date'), ('t', 'Last update time'), ('speed', 'Speed'), ('azimuth', 'Azimuth'), ('altitude', 'Altitude'),
('battery', 'Battery'), ('diff_time', 'Time since last point'), ('perbattery', 'Battery level'),
('intbattery', 'Internal battery'), ('extbattery', 'External battery');
CREATE TABLE IF NOT EXISTS table_stat_objects( _id integer primary key autoincrement, stat_id text not null, stat_type tinyint not null, stat_code text not null, stat_name text not null, stat_pic text not null, stat_lat text not null, stat_lon text not null);
CREATE TABLE table_user_tiles(_id integer primary key autoincrement, tile_name text not null, tile_url text not null);
