-- Replacement for the app's PHP server, written from the client's code.
-- What only the server's owners add. The guide and the episodes are dated from weekday, the
-- days of the week the server started in.

-- index.php: version, update package, new features, slogan, version number
INSERT INTO setting VALUES (20131101, 'teldenex.apk', '', '侃电视，爱看更爱侃', 90);

-- status 2 puts a show on the hot list; typecode 0 is a drama, else guide names the channel
INSERT INTO shows (id, idsina, idqqweibo, name, guide, role, type, typecode, numberfans, year, abstr, poster, posterbig, status) VALUES
	(1, 0, '', '山城往事', '李明', '王强、赵丽', '剧情', 0, 120, '2013', '一座山城里三代人的悲欢离合。', 'upload/show/show1_s.jpg', 'upload/show/show1_b.jpg', 2),
	(2, 0, '', '周末大家唱', '文艺频道', '陈欢', '音乐', 1, 80, '2013', '普通人登台唱歌的周末综艺。', 'upload/show/show2_s.jpg', 'upload/show/show2_b.jpg', 2),
	(3, 0, '', '晚间新闻', '综合频道', '周平', '新闻', 1, 50, '2013', '每晚七点的新闻节目。', 'upload/show/show3_s.jpg', 'upload/show/show3_b.jpg', 2),
	(4, 0, '', '乡村医生', '张伟', '刘洋、孙悦', '剧情', 0, 10, '2012', '年轻医生回到家乡行医的故事。', 'upload/show/show4_s.jpg', 'upload/show/show4_b.jpg', 0);

-- a drama episode every day, the variety show on Saturday
INSERT INTO item (id, idshow, nameshow, number, time, reply, abstr, status)
	SELECT 101 + d, 1, '山城往事', d + 1, midnight + 20 * 3600, 0, '第' || (d + 1) || '集：老街上的新邻居。', 0 FROM weekday;
INSERT INTO item (id, idshow, nameshow, number, time, reply, abstr, status)
	SELECT 401 + d, 4, '乡村医生', d + 1, midnight + 19 * 3600 + 1800, 0, '第' || (d + 1) || '集：村口的诊所开张。', 0 FROM weekday;
INSERT INTO item (id, idshow, nameshow, number, time, reply, abstr, status)
	SELECT 201, 2, '周末大家唱', midnight, midnight + 20 * 3600 + 1800, 0, '本周六晚八点半，八位歌手登台。', 0 FROM weekday WHERE d = 5;

-- status 0 lists a station
INSERT INTO tv (id, name, logo, link, abstr, disporder, status) VALUES
	(1, '综合频道', '', '', 'ZH', 1, 0),
	(2, '都市频道', '', '', 'DS', 2, 0),
	(3, '文艺频道', '', '', 'WY', 3, 0),
	(4, '新闻频道', '', '', 'XW', 4, 0);

-- every day's programmes; idshow links a row to its show
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '早间新闻', midnight + 7 * 3600, 0, '', 1, 0, 0, 0 FROM weekday;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '晚间新闻', midnight + 19 * 3600, 0, '', 1, 3, 0, 0 FROM weekday;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '山城往事', midnight + 20 * 3600, d + 1, '', 1, 1, 101 + d, 0 FROM weekday;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '天气预报', midnight + 18 * 3600 + 3000, 0, '', 2, 0, 0, 0 FROM weekday;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '乡村医生', midnight + 19 * 3600 + 1800, d + 1, '', 2, 4, 401 + d, 0 FROM weekday;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '戏曲天地', midnight + 10 * 3600, 0, '', 3, 0, 0, 0 FROM weekday;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '周末大家唱', midnight + 20 * 3600 + 1800, 0, '', 3, 2, 201, 0 FROM weekday WHERE d = 5;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '文艺晚会', midnight + 20 * 3600 + 1800, 0, '', 3, 0, 0, 0 FROM weekday WHERE d <> 5;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '整点新闻', midnight + 12 * 3600, 0, '', 4, 0, 0, 0 FROM weekday;
INSERT INTO tvitem (name, time, number, abstr, idtv, idshow, iditem, status)
	SELECT '晚间新闻', midnight + 19 * 3600, 0, '', 4, 3, 0, 0 FROM weekday;
